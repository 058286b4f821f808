/*
 * Mirrors the plots held by ClaimMapClient as polygon overlays on JourneyMap's full-screen map.
 * initialize stores the API and hooks clientTick, which every fifth client tick decides whether to
 * rebuild. A rebuild happens when the claim version or dimension changed, the player moved 48 or
 * more blocks vertically, or every 200 ticks. The new overlay list is built in full before the old
 * overlays are removed and the new ones shown, and displayed tracks what is shown so clearOverlays
 * can take it down. Any failure while building clears the overlays and is logged once until a
 * later rebuild succeeds.
 */
package com.zalletec.rangeseconomy;

import java.util.ArrayList;
import java.util.List;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.model.TextProperties;
import journeymap.api.v2.common.JourneyMapPlugin;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Draws claim and subdivision outlines on JourneyMap's full-screen map. */
@JourneyMapPlugin(apiVersion = "2.0.0")
public final class JourneyMapClaimPlugin implements IClientPlugin {
    private IClientAPI api;
    private final List<PolygonOverlay> displayed = new ArrayList<>();
    /**
     * shownRevision, shownDimension and shownY record what the current overlays were built from;
     * clearOverlays resets them so the next check does not match.
     */
    private long shownRevision = -1L;
    private String shownDimension = "";
    private boolean lastConnected; private int shownY = Integer.MIN_VALUE; private int ticks; private boolean reportedError;

    public String getModId() { return "rangeseconomy"; }
    @Override public void initialize(IClientAPI jmAPI) {
        this.api = jmAPI; NeoForge.EVENT_BUS.addListener(this::clientTick);
        RangesEconomy.LOGGER.info("Range's Economy JourneyMap native claim polygon adapter initialized");
    }

    private static TextProperties fullMapText() {
        return new TextProperties().setActiveUIs(new Context.UI[] { Context.UI.Fullscreen });
    }

    private void clientTick(ClientTickEvent.Post event) {
        if (api == null) return;
        if (++ticks % 5 != 0) return;
        Minecraft mc = Minecraft.getInstance();
        boolean connected = mc.player != null && mc.level != null;
        // Overlays are cleared only on the change from connected to disconnected, not on every
        // tick while disconnected.
        if (!connected) { if (lastConnected) clearOverlays(); lastConnected = false; return; }
        lastConnected = true;
        String dimension = mc.level.dimension().location().toString();
        int playerY = mc.player.blockPosition().getY();
        // Rebuild only when the claim data, dimension or player height changed, or on the periodic refresh.
        boolean periodicRefresh = ticks % 200 == 0;
        // The long cast keeps the subtraction from overflowing when shownY is Integer.MIN_VALUE;
        // with playerY 64 the gap is 2147483712, which forces a rebuild.
        if (!periodicRefresh && shownRevision == ClaimMapClient.version && dimension.equals(shownDimension) && Math.abs((long) playerY - shownY) < 48) return;
        try {
            List<PolygonOverlay> next = new ArrayList<>();
            for (ClaimMapClient.Plot plot : ClaimMapClient.allPlots()) {
                ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(plot.dimension()));
                // Plots in the player's dimension are drawn at the player's Y; plots in other
                // dimensions use Y 70.
                int y = plot.dimension().equals(dimension) ? playerY : 70;
                // Plots whose max X or Z is Integer.MAX_VALUE are skipped, where adding 1 below
                // would wrap to Integer.MIN_VALUE.
                if (plot.maxX() == Integer.MAX_VALUE || plot.maxZ() == Integer.MAX_VALUE) continue;
                boolean child = plot.subdivision();
                // Max bounds get 1 added so the outline covers the far block too: a plot from X 0
                // to 15 is drawn from edge 0 to edge 16.
                int minX = plot.minX(), minZ = plot.minZ(), maxX = plot.maxX() + 1, maxZ = plot.maxZ() + 1;
                MapPolygon shape = new MapPolygon(new BlockPos[] {
                        new BlockPos(minX, y, maxZ), new BlockPos(maxX, y, maxZ), new BlockPos(maxX, y, minZ), new BlockPos(minX, y, minZ)});
                // Subdivisions are drawn blue with a thinner stroke and lighter fill; top-level
                // claims are green.
                int color = child ? 0x31ADFF : 0x42EA5B;
                ShapeProperties style = new ShapeProperties().setStrokeWidth(child ? 2.0f : 3.0f).setStrokeColor(color)
                        .setStrokeOpacity(1.0f).setFillColor(color).setFillOpacity(child ? 0.10f : 0.14f);
                PolygonOverlay overlay = new PolygonOverlay("rangeseconomy", dimensionKey, style, shape);
                String label = child ? "Subdivision: " + plot.name()
                        : "Claim: " + plot.name() + " | Owner: " + plot.ownerName();
                overlay.setOverlayGroupName("Range's Economy Claims").setLabel(label)
                        .setTextProperties(fullMapText());
                next.add(overlay);
            }
            // Old overlays are removed only after every new overlay was built.
            clearOverlays();
            for (PolygonOverlay overlay : next) {
                api.show(overlay); displayed.add(overlay);
            }
            // Records what was drawn so the following ticks skip the rebuild until something
            // changes, and re-arms the one-time error log.
            shownRevision = ClaimMapClient.version; shownDimension = dimension; shownY = playerY; reportedError = false;
        } catch (Exception e) {
            // Drop the overlays and log the failure once instead of crashing the client.
            clearOverlays();
            if (!reportedError) { RangesEconomy.LOGGER.error("JourneyMap claim polygons unavailable for this JourneyMap version", e); reportedError = true; }
        }
    }

    private void clearOverlays() {
        // A failed remove is logged at debug level and does not stop the others from being
        // removed.
        if (api != null) { for (PolygonOverlay overlay : displayed) { try { api.remove(overlay); } catch (Exception e) { RangesEconomy.LOGGER.debug("JourneyMap overlay cleanup: {}", e.toString()); } } }
        displayed.clear(); shownRevision = -1L; shownDimension = ""; shownY = Integer.MIN_VALUE;
    }
}
