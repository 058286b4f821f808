// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.BlueMapAPI, written from the mod's callers.
package de.bluecolored.bluemap.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** The running map: its worlds, keyed by the level object the host gives. The host sets the instance. */
public class BlueMapAPI {
    private static BlueMapAPI instance;
    private final Map<Object, BlueMapWorld> worlds = new HashMap<>();

    public static Optional<BlueMapAPI> getInstance() {
        return Optional.ofNullable(instance);
    }

    /** Host hook: the map is enabled with this instance, or disabled with null. */
    public static void setInstance(BlueMapAPI api) {
        instance = api;
    }

    /** Host hook: the map renders this level as this world. */
    public void putWorld(Object level, BlueMapWorld world) {
        worlds.put(level, world);
    }

    public Optional<BlueMapWorld> getWorld(Object world) {
        return Optional.ofNullable(worlds.get(world));
    }
}
