// Stand-in for the JourneyMap API's journeymap.api.v2.client.display.Context, written from the mod's callers.
package journeymap.api.v2.client.display;

public interface Context {
    /** The map screens an overlay's text can appear on. */
    enum UI {
        Fullscreen
    }
}
