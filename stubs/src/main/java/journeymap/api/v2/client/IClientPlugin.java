// Stand-in for the JourneyMap API's journeymap.api.v2.client.IClientPlugin, written from the mod's callers.
package journeymap.api.v2.client;

/** A client plugin: named by its mod id and handed the client API once. */
public interface IClientPlugin {
    String getModId();

    void initialize(IClientAPI api);
}
