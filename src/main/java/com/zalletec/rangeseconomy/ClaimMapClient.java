/*
 * Reassembles the claim map that ClaimMapSync sends in slices and keeps one immutable plot list
 * per dimension for the client's map views. Slices are gathered in a per-dimension pending buffer
 * keyed by revision; only a complete, fully parsed set replaces the stored snapshot. version rises
 * on every replacement and on logout so readers can tell when to redraw.
 */
package com.zalletec.rangeseconomy;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "rangeseconomy", value = Dist.CLIENT)
public final class ClaimMapClient {
    private ClaimMapClient() {
    }

    public record Plot(String dimension, java.util.UUID owner, String ownerName, String name,
                       boolean subdivision, int minX, int minZ, int maxX, int maxZ) {}

    /**
     * Slices collected so far for one revision; a null entry in parts marks a slice not yet
     * received.
     */
    private record Pending(long revision, String[] parts) {}
    private static final Map<String, Pending> pending = new HashMap<>();
    private static final Map<String, List<Plot>> snapshots = new HashMap<>();
    /**
     * Highest revision whose snapshot was committed, per dimension; missing means none, read as
     * -1.
     */
    private static final Map<String, Long> appliedRevisions = new HashMap<>();
    /**
     * Incremented after each committed snapshot and on logout, never reset, so consumers can
     * compare it to a stored value to detect any change.
     */
    public static long version = 0L;

    public static List<Plot> forDimension(String dimension) {
        return snapshots.getOrDefault(dimension, List.of());
    }

    public static List<Plot> allPlots() {
        java.util.ArrayList<Plot> result = new java.util.ArrayList<>();
        for (List<Plot> plots : snapshots.values()) result.addAll(plots);
        return result;
    }

    /**
     * Accepts a resource-bounded chunk without letting invalid coordinates reach
     * the renderer. Each dimension uses a monotonic revision; already applied or older
     * revisions are ignored, and the snapshot is only replaced once all slices arrived.
     */
    public static void accept(ClaimMapSync.Chunk packet) {
        // Out-of-range totals, indices or oversized strings are dropped before any state changes,
        // so a bad packet cannot allocate a huge parts array or clear a buffer.
        if (packet.total() < 1 || packet.total() > 4096 || packet.index() < 0 || packet.index() >= packet.total()
                || packet.dimension().length() > 128 || packet.records().length() > 24000) return;

        // The -1 default lets revision 0 through for a dimension that never had a snapshot.
        long committed = appliedRevisions.getOrDefault(packet.dimension(), -1L);
        if (packet.revision() <= committed) return;

        Pending current = pending.get(packet.dimension());
        if (current != null && packet.revision() < current.revision()) return;
        // A newer revision discards any half-filled older buffer, so slices of different revisions
        // are never mixed.
        if (current == null || current.revision() < packet.revision()) {
            current = new Pending(packet.revision(), new String[packet.total()]);
            pending.put(packet.dimension(), current);
        }
        // A slice claiming the same revision but a different total does not fit the buffer and is
        // ignored.
        if (current.parts().length != packet.total()) return;
        current.parts()[packet.index()] = packet.records();

        for (String part : current.parts()) if (part == null) return; // wait for all slices
        java.util.ArrayList<Plot> result = new java.util.ArrayList<>();
        try {
        for (String part : current.parts()) {
            for (String row : part.split("\n")) {
                if (row.isBlank()) continue;
                // The -1 limit keeps trailing empty fields, so the field count is exact: 8 with an
                // owner name, 7 without, which falls back to "Unknown Player".
                String[] fields = row.split("\\|", -1);
                if (fields.length != 7 && fields.length != 8) throw new IllegalArgumentException("Invalid claim row");
                int minX = Integer.parseInt(fields[2]);
                int minZ = Integer.parseInt(fields[3]);
                int maxX = Integer.parseInt(fields[4]);
                int maxZ = Integer.parseInt(fields[5]);
                if (minX > maxX || minZ > maxZ) throw new IllegalArgumentException("Invalid claim rectangle");
                String name = new String(Base64.getUrlDecoder().decode(fields[6]), StandardCharsets.UTF_8);
                String ownerName = fields.length == 8
                        ? new String(Base64.getUrlDecoder().decode(fields[7]), StandardCharsets.UTF_8)
                        : "Unknown Player";
                if (name.length() > 64 || ownerName.length() > 64)
                    throw new IllegalArgumentException("Invalid claim text");
                result.add(new Plot(packet.dimension(), java.util.UUID.fromString(fields[0]), ownerName, name,
                        fields[1].equals("1"), minX, minZ, maxX, maxZ));
            }
        }
        } catch (IllegalArgumentException malformed) {
            pending.remove(packet.dimension());
            return;
        }
        snapshots.put(packet.dimension(), List.copyOf(result));
        appliedRevisions.put(packet.dimension(), packet.revision());
        pending.remove(packet.dimension());
        version++;
    }

    @SubscribeEvent
    public static void leave(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing appliedRevisions lets the next server's revisions, which may restart at 1, be
        // accepted.
        pending.clear();
        snapshots.clear();
        appliedRevisions.clear();
        XaeroClaimMarkers.clear();
        version++;
    }
}
