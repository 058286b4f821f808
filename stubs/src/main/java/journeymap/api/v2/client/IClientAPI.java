// Stand-in for the JourneyMap API's journeymap.api.v2.client.IClientAPI, written from the mod's callers.
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.Overlay;

/** What a plugin may ask of the map: show and remove overlays. The host supplies the implementation. */
public interface IClientAPI {
    void show(Overlay overlay) throws Exception;

    void remove(Overlay overlay);
}
