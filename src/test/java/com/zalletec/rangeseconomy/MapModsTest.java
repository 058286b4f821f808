/*
 * Boots one host with the bluemap, journeymap and xaerominimap mods listed, then makes and deletes
 * claims through typed commands and reads each map's state back: BlueMap marker sets, JourneyMap
 * polygon overlays and the Xaero custom waypoint table. All three tests share the static loader,
 * so claims made by one test can still exist in the next; each check therefore picks its plots by
 * label, owner tag or bounds. The tests stop the server or log the client out, so alice is joined
 * again before each one. Every check comes after loader.tick, because the maps update only on
 * ticks.
 */
package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import java.util.List;
import java.util.Map;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.PolygonOverlay;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.Loader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.common.minimap.waypoints.WaypointsManager;

/** J22 with bluemap, journeymap and xaerominimap listed: claims typed in show on each map and go when deleted. */
class MapModsTest {
    /**
     * Booted once for the whole class, so server restarts and claims carry over from one test
     * method to the next.
     */
    static Loader loader;

    @BeforeAll
    static void boot() {
        loader = TestHost.boot("bluemap", "journeymap", "xaerominimap");
    }

    @BeforeEach
    void join() {
        // Needed again because earlier tests restart the server or log this client out.
        loader.player("alice"); // the local client, (back) online
    }

    /** A player who joins, stands at (x, 64, z) and claims the 10x10 land around it. */
    static ServerPlayer claimer(String name, int x, int z) {
        ServerPlayer p = loader.player(name);
        // Adding 0.5 centres the player on block (x, z). Around x = 100 the claim covers blocks 95
        // to 104, five to the west and four to the east.
        p.setPos(x + 0.5, 64, z + 0.5);
        assertTrue(TestHost.run(loader, p, "range claim").startsWith("Claim confirmed"));
        return p;
    }

    static MarkerSet blueMapSet(ServerLevel level) {
        // Fails when BlueMap has no world for the level, and the size check also fails unless that
        // world has exactly one map.
        List<BlueMapMap> maps = List.copyOf(BlueMapAPI.getInstance().orElseThrow().getWorld(level).orElseThrow().getMaps());
        assertEquals(1, maps.size());
        // Gives null when the claims set was never created on that map.
        return maps.get(0).getMarkerSets().get("rangeseconomy-claims");
    }

    static ShapeMarker marker(MarkerSet set, String label) {
        // Takes the first marker whose label matches exactly, or null when there is none, and
        // casts it to ShapeMarker without a check.
        return (ShapeMarker) set.getMarkers().values().stream().filter(m -> m.getLabel().equals(label)).findFirst().orElse(null);
    }

    static String bounds(ShapeMarker m) {
        var s = m.getShape();
        // The shape spans block edges, so the claim over blocks 95 to 104 reads "95.0,95.0 to
        // 105.0,105.0".
        return s.getMinX() + "," + s.getMinZ() + " to " + s.getMaxX() + "," + s.getMaxZ();
    }

    @Test
    void blueMapMarkersFollowClaimsAndRestarts() {
        ServerPlayer bob = claimer("bob", 100, 100);
        assertTrue(TestHost.run(loader, bob, "range subdivide yard 1 2 3 4").startsWith("Subdivision created"));
        // Gives the marker rebuild time to run before the set is read.
        loader.tick(100);
        MarkerSet set = blueMapSet(loader.server.overworld());
        assertEquals("Range's Economy Claims", set.getLabel());
        ShapeMarker claim = marker(set, "Claim: Claim - bob"), yard = marker(set, "Subdivision: yard");
        // The detail text below gives inclusive block ranges (95 to 104), while the shape ends at
        // 105.0, the far edge of block 104.
        assertEquals("95.0,95.0 to 105.0,105.0", bounds(claim));
        assertEquals("<b>Claim</b><br>Owner: bob<br>X: 95 to 104; Z: 95 to 104", claim.getDetail());
        assertEquals("rgba(66, 234, 91, 1.0)", claim.getLineColor().toString());
        assertEquals("96.0,99.0 to 104.0,103.0", bounds(yard));
        assertEquals("<b>yard</b><br>X: 96 to 103; Z: 99 to 102", yard.getDetail());
        assertEquals("rgba(31, 173, 255, 0.11)", yard.getFillColor().toString());
        // The nether set must exist but stay empty, since the claim lies in the overworld. A
        // missing set would give null here and fail with an exception.
        assertTrue(blueMapSet(loader.server.getLevel(Level.NETHER)).getMarkers().isEmpty());

        // Removed plots lose their markers at the next rebuild.
        TestHost.run(loader, bob, "range deletesubdivision");
        loader.tick(100);
        // marker returns null once no marker carries that label.
        assertEquals(null, marker(blueMapSet(loader.server.overworld()), "Subdivision: yard"));

        // A restart brings a new BlueMap instance: the unchanged plots are pushed to it; an offline owner shows by id.
        String bobId = bob.getUUID().toString();
        loader.stopServer();
        loader.startServer();
        loader.player("alice");
        loader.tick(100);
        // bob is offline after the restart, so his label carries the UUID captured before the
        // stop.
        assertEquals("95.0,95.0 to 105.0,105.0", bounds(marker(blueMapSet(loader.server.overworld()), "Claim: Claim - " + bobId)));

        bob = loader.player("bob");
        // Puts bob back inside his claim, on block (100, 100), so that deleteclaim acts on it.
        bob.setPos(100.5, 64, 100.5);
        TestHost.run(loader, bob, "range deleteclaim");
        loader.tick(100);
        // Matches on bounds rather than on the label, because the label shows a name or an id
        // depending on whether the owner is online.
        assertTrue(blueMapSet(loader.server.overworld()).getMarkers().values().stream().noneMatch(m -> bounds((ShapeMarker) m).startsWith("95.0")));
    }

    static List<PolygonOverlay> overlays(String label) {
        // Casts every shown overlay to PolygonOverlay and keeps those whose label equals the given
        // one.
        return loader.journeyMapShown.stream().map(o -> (PolygonOverlay) o).filter(o -> label.equals(o.getLabel())).toList();
    }

    @Test
    void journeyMapPolygonsFollowTheSyncedMapAndClearOnDisconnect() {
        ServerPlayer carol = claimer("carol", -100, -100);
        loader.tick(25); // the claim map syncs every 20 ticks, the plugin looks every 5 client ticks
        List<PolygonOverlay> shown = overlays("Claim: Claim | Owner: carol");
        assertEquals(1, shown.size());
        PolygonOverlay o = shown.get(0);
        assertEquals(Level.OVERWORLD, o.getDimension());
        // The corners lie on block edges at y 64: the claim around -100 covers blocks -105 to -96,
        // so its far edge is -95.
        assertEquals(List.of(new BlockPos(-105, 64, -95), new BlockPos(-95, 64, -95), new BlockPos(-95, 64, -105), new BlockPos(-105, 64, -105)), o.getPolygon().getPoints());
        // 0x42EA5B is red 66, green 234, blue 91, the same colour as the BlueMap line colour
        // rgba(66, 234, 91).
        assertEquals(0x42EA5B, o.getShapeProperties().getStrokeColor());
        assertEquals("Range's Economy Claims", o.getOverlayGroupName());
        assertEquals(List.of(Context.UI.Fullscreen), o.getTextProperties().getActiveUIs());

        // Disconnecting (here by a restart) clears every overlay; joining again draws them anew, an offline owner by the name the server kept.
        loader.stopServer();
        loader.startServer();
        loader.tick(5);
        // Checked before alice joins again, so the overlays were cleared by the disconnect alone.
        assertTrue(loader.journeyMapShown.isEmpty());
        loader.player("alice");
        loader.tick(25);
        assertEquals(1, overlays("Claim: Claim | Owner: carol").size());

        carol = loader.player("carol");
        // Stands on block (-100, -100), inside carol's claim.
        carol.setPos(-99.5, 64, -99.5);
        TestHost.run(loader, carol, "range deleteclaim");
        loader.tick(25);
        assertTrue(overlays("Claim: Claim | Owner: carol").isEmpty());
    }

    @Test
    void xaeroWaypointsFollowTheSyncedMapAndGoOnLogout() {
        ServerPlayer dave = claimer("dave", 200, -200);
        TestHost.run(loader, dave, "range subdivide shed 0 0 0 0");
        // The owner tag holds the first eight characters of dave's UUID.
        String owner = "[owner " + dave.getUUID().toString().substring(0, 8) + "]";
        Map<String, Waypoint> table = WaypointsManager.getCustomWaypoints("rangeseconomy");
        loader.tick(120); // the API is looked up on the 100th client tick, then the table is filled
        List<String> points = table.values().stream().filter(w -> w.getName().contains(owner))
                .map(w -> w.getName() + " " + w.getSymbol() + " " + w.getX() + "," + w.getY() + "," + w.getZ() + " " + w.getColour()).toList();
        // Claim blocks 195 to 204 by -205 to -196 give corner points on those edges, and a centre
        // at the floored midpoints 199.5 → 199 and -200.5 → -201. The shed "0 0 0 0" is a single
        // block, so all five of its points sit at 200,-200. The check compares an ordered list, so
        // the table's iteration order matters.
        assertEquals(List.of("Claim " + owner + " C 199,72,-201 10", "Claim " + owner + " NW N 195,72,-205 10",
                "Claim " + owner + " NE E 204,72,-205 10", "Claim " + owner + " SE S 204,72,-196 10", "Claim " + owner + " SW W 195,72,-196 10",
                "Subdivision shed " + owner + " C 200,72,-200 3", "Subdivision shed " + owner + " NW N 200,72,-200 3",
                "Subdivision shed " + owner + " NE E 200,72,-200 3", "Subdivision shed " + owner + " SE S 200,72,-200 3",
                "Subdivision shed " + owner + " SW W 200,72,-200 3"), points);

        // Logging out empties the table at once; after joining again it is filled anew.
        loader.leave(loader.clientPlayer);
        // Checked without a tick, so the table is emptied during the logout itself.
        assertTrue(table.isEmpty());
        loader.player("alice");
        loader.tick(120);
        // Ten points, five for the claim and five for the shed.
        assertEquals(10, table.values().stream().filter(w -> w.getName().contains(owner)).count());

        TestHost.run(loader, dave, "range deleteclaim");
        loader.tick(25);
        assertTrue(table.values().stream().noneMatch(w -> w.getName().contains(owner)));
    }
}
