/*
 * Publishes claim plots as BlueMap shape markers. Every 100 server ticks, if BlueMap is loaded and
 * its API is present, it takes a plot snapshot from EconomyData. It rebuilds markers only when the
 * API instance or the snapshot differs from the last published one, or on every 1200th tick
 * regardless. For each level BlueMap knows, it builds one marker set of that dimension's plots and
 * puts it under a fixed key into every map of that world. The static fields carry this state from
 * one tick to the next.
 */
package com.zalletec.rangeseconomy;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class BlueMapClaims {
    private BlueMapClaims() {}
    /**
     * Fixed key, so each rebuild replaces the set put in place by the previous one instead of
     * adding another.
     */
    private static final String SET_ID = "rangeseconomy-claims";
    /**
     * Last published plots and API instance; a different API instance forces a rebuild even when
     * plots are unchanged.
     */
    private static List<EconomyData.MapPlot> lastSnapshot = List.of();
    private static BlueMapAPI lastAPI;

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The mod-loaded check returns before BlueMapAPI is touched when BlueMap is absent.
        if (server.getTickCount() % 100 != 0 || !ModList.get().isLoaded("bluemap")) return;
        BlueMapAPI.getInstance().ifPresent(api -> {
            List<EconomyData.MapPlot> snapshot = EconomyData.get(server).mapPlots();
            // Snapshots are compared with List.equals. Example: at tick 2400 (a multiple of 1200)
            // markers are rebuilt even with nothing changed; at tick 2500 they are skipped.
            if (api == lastAPI && snapshot.equals(lastSnapshot) && server.getTickCount() % 1200 != 0) return;
            lastAPI = api;
            lastSnapshot = snapshot;

            for (ServerLevel level : server.getAllLevels()) {
                Optional<BlueMapWorld> maybeWorld = api.getWorld(level);
                if (maybeWorld.isEmpty()) continue;
                MarkerSet set = MarkerSet.builder()
                        .label("Range's Economy Claims")
                        .toggleable(true)
                        .defaultHidden(false)
                        .build();
                // Counts only the plots of this dimension, so marker ids run claim-0, claim-1 and
                // so on for each level.
                int index = 0;
                String dimension = level.dimension().location().toString();
                for (EconomyData.MapPlot plot : snapshot) {
                    if (!plot.dimension().equals(dimension)) continue;
                    // Plot bounds are inclusive block coordinates; adding 1 to the max edges makes
                    // the rectangle cover the whole last block, e.g. minX 0, maxX 15 gives a
                    // 16-block-wide shape.
                    Shape shape = Shape.createRect(plot.minX(), plot.minZ(), plot.maxX() + 1.0, plot.maxZ() + 1.0);
                    String owner = plot.owner().toString();
                    // When the owner is offline, the label keeps the owner's UUID string instead
                    // of a player name.
                    ServerPlayer online = server.getPlayerList().getPlayer(plot.owner());
                    if (online != null) owner = online.getGameProfile().getName();
                    String title = plot.subdivision() ? "Subdivision: " + plot.name() : "Claim: " + plot.name() + " - " + owner;
                    ShapeMarker marker = ShapeMarker.builder()
                            .label(title)
                            .shape(shape, 70)
                            .depthTestEnabled(false)
                            .lineColor(plot.subdivision() ? new Color(31, 173, 255) : new Color(66, 234, 91))
                            .fillColor(plot.subdivision() ? new Color(31, 173, 255, 0.11f) : new Color(66, 234, 91, 0.15f))
                            .build();
                    // The detail is HTML: names are escaped, while coordinates are numbers and go
                    // in as they are.
                    marker.setDetail(plot.subdivision()
                            ? "<b>" + escape(plot.name()) + "</b><br>X: " + plot.minX() + " to " + plot.maxX()
                                    + "; Z: " + plot.minZ() + " to " + plot.maxZ()
                            : "<b>" + escape(plot.name()) + "</b><br>Owner: " + escape(owner)
                                    + "<br>X: " + plot.minX() + " to " + plot.maxX()
                                    + "; Z: " + plot.minZ() + " to " + plot.maxZ());
                    set.getMarkers().put("claim-" + index++, marker);
                }
                for (BlueMapMap map : maybeWorld.get().getMaps()) map.getMarkerSets().put(SET_ID, set);
            }
        });
    }

    /**
     * The ampersand is replaced first, so the entities added by the later replacements are not
     * escaped again; e.g. "<a>" becomes "&lt;a&gt;".
     */
    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
