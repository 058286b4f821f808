// Stand-in for Xaero's minimap xaero.common.minimap.waypoints.WaypointsManager, written from the mod's callers.
package xaero.common.minimap.waypoints;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Holds one table of custom waypoints per namespace, which other mods fill. */
public class WaypointsManager {
    private static final Map<String, Map<String, Waypoint>> CUSTOM = new HashMap<>();

    public static synchronized Map<String, Waypoint> getCustomWaypoints(String namespace) {
        return CUSTOM.computeIfAbsent(namespace, key -> new LinkedHashMap<>());
    }
}
