/*
 * Keeps claim plots shown as Xaero minimap waypoints by reflecting into its custom-waypoint table.
 * Each client tick with a player, a level and the minimap mod loaded either retries loading the
 * table every 100th tick, or rebuilds it when the claim data version or the dimension has changed.
 * A rebuild clears the table and adds five waypoints per plot, capped at MAX_PLOTS plots. Any
 * reflective or runtime failure drops the table, which sends later ticks back to the load path. A
 * warning is logged once until a successful load or clear resets that flag, and clear resets all
 * the shared state.
 */
package com.zalletec.rangeseconomy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Mirrors claim plots into Xaero's minimap as custom waypoints: one at each plot's
 * center and one at each corner. Xaero is accessed by reflection; if its API is not
 * available, a warning is logged once and loading is retried periodically.
 */
@EventBusSubscriber(modid = "rangeseconomy", value = Dist.CLIENT)
public final class XaeroClaimMarkers {
    /**
     * Capping plots bounds the table at 1500 times five, or 7500, waypoints per rebuild.
     */
    private static final int MAX_PLOTS = 1500;

    /**
     * Passed to getCustomWaypoints to select this mod's own waypoint table.
     */
    private static final String NAMESPACE = "rangeseconomy";

    /**
     * Holds either a Map or a Collection from Xaero; null means not loaded, and tick then only
     * retries loading.
     */
    private static Object ownWaypoints;
    private static Constructor<?> waypointConstructor;
    /**
     * A lastVersion of -1 forces the next loaded tick to rebuild; retry counts ticks spent waiting
     * to load.
     */
    private static long lastVersion = -1; private static String lastDimension = ""; private static boolean reportedFailure = false; private static int retry = 0;

    private XaeroClaimMarkers() {}

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) return;
        if (!ModList.get().isLoaded("xaerominimap")) return;
        String dimension = minecraft.level.dimension().location().toString();

        if (ownWaypoints == null) {
            // The counter starts at 0, so the first load attempt happens on the 100th tick.
            if (++retry % 100 == 0) load();
            return;
        }

        // Rebuilds only when the claim data or the dimension changed since the last successful
        // rebuild.
        if (ClaimMapClient.version == lastVersion && dimension.equals(lastDimension)) return;
        try {
            List<ClaimMapClient.Plot> plots = ClaimMapClient.forDimension(dimension);
            clearTable();
            int index = 0;
            for (ClaimMapClient.Plot plot : plots) {
                if (++index > MAX_PLOTS) break;
                // The width is taken as a long so max minus min cannot overflow an int, e.g. minX
                // -10 and maxX 21 give -10 + 31/2 = 5.
                int centreX = (int) (plot.minX() + ((long) plot.maxX() - plot.minX()) / 2L);
                int centreZ = (int) (plot.minZ() + ((long) plot.maxZ() - plot.minZ()) / 2L);
                String owner = plot.owner().toString().substring(0, 8);
                String label = (plot.subdivision() ? "Subdivision " + plot.name() : "Claim") + " [owner " + owner + "]";
                int colour = plot.subdivision() ? 3 : 10; // subdivisions get a different colour
                // Keys carry the plot's index so map entries from different plots never replace
                // each other; a Collection table ignores keys.
                place(centreX, centreZ, label, "C", colour, "center-" + index);
                // In Minecraft north is negative Z and west is negative X, so min/min is the NW
                // corner.
                place(plot.minX(), plot.minZ(), label + " NW", "N", colour, "nw-" + index);
                place(plot.maxX(), plot.minZ(), label + " NE", "E", colour, "ne-" + index);
                place(plot.maxX(), plot.maxZ(), label + " SE", "S", colour, "se-" + index);
                place(plot.minX(), plot.maxZ(), label + " SW", "W", colour, "sw-" + index);
            }
            // Recorded only after every waypoint was placed, so a failure part way through leads
            // to a full rebuild later.
            lastVersion = ClaimMapClient.version;
            lastDimension = dimension;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!reportedFailure) {
                RangesEconomy.LOGGER.warn("Xaero custom claim markers unavailable; checking Xaero API compatibility", exception);
                reportedFailure = true;
            }
            ownWaypoints = null;
            lastVersion = -1;
        }
    }

    private static void load() {
        try {
            Class<?> manager = Class.forName("xaero.common.minimap.waypoints.WaypointsManager");
            Method customWaypoints = manager.getMethod("getCustomWaypoints", String.class);
            // The method is called with a null receiver, so only a static method is accepted.
            if (!Modifier.isStatic(customWaypoints.getModifiers())) {
                throw new NoSuchMethodException("Xaero static custom waypoints API changed");
            }
            // This local shadows the field, so the field is set last and tick leaves the load path
            // only once the table and the constructor were both found.
            Object ownWaypoints;
            Object value = customWaypoints.invoke(null, NAMESPACE);
            if (value instanceof Map<?, ?> || value instanceof Collection<?>) ownWaypoints = value;
            else throw new IllegalStateException("Unknown Xaero custom waypoints table: " + (value == null ? "null" : value.getClass().getName()));

            Class<?> waypointClass = Class.forName("xaero.common.minimap.waypoints.Waypoint");
            // The six parameters match the call in place: x, y, z, name, symbol and colour.
            waypointConstructor = waypointClass.getConstructor(int.class, int.class, int.class, String.class, String.class, int.class);
            XaeroClaimMarkers.ownWaypoints = ownWaypoints;
            // Forces a rebuild on the next tick and lets a later failure log its warning again.
            lastVersion = -1; reportedFailure = false;
            RangesEconomy.LOGGER.info("Xaero claim center/corner markers enabled (custom waypoint API, max 1500 plots per dimension)");
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!reportedFailure) {
                RangesEconomy.LOGGER.warn("Xaero version does not expose the expected custom waypoint API; markers disabled", exception);
                reportedFailure = true;
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void clearTable() {
        if (ownWaypoints instanceof Map map) map.clear();
        else if (ownWaypoints instanceof Collection list) list.clear();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void place(int x, int z, String name, String symbol, int colour, String key)
            throws ReflectiveOperationException {
        // Every waypoint is placed at height 72.
        Object waypoint = waypointConstructor.newInstance(x, 72, z, name, symbol, colour);
        if (ownWaypoints instanceof Map map) map.put(key, waypoint);
        else if (ownWaypoints instanceof Collection list) list.add(waypoint);
    }

    /**
     * Empties the table if one is loaded, then resets all state, so loading starts over and waits
     * another 100 ticks.
     */
    static void clear() {
        try { if (ownWaypoints != null) clearTable(); } catch (RuntimeException ignored) {}
        ownWaypoints = null; waypointConstructor = null; lastVersion = -1; lastDimension = ""; retry = 0; reportedFailure = false;
    }
}
