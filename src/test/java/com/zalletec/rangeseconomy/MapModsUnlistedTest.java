package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.Loader;
import org.junit.jupiter.api.Test;
import xaero.common.minimap.waypoints.WaypointsManager;

/** J22 with no map mod listed (a JVM of its own, as the loader lists mods once): the claims sync but no map gets them. */
class MapModsUnlistedTest {
    @Test
    void withoutTheMapModsNothingIsDrawn() {
        Loader loader = TestHost.boot();
        assertTrue(BlueMapAPI.getInstance().isEmpty());
        // Even a BlueMap instance present on the class path gets no markers while bluemap is not listed.
        BlueMapAPI api = new BlueMapAPI();
        BlueMapMap map = new BlueMapMap("overworld");
        api.putWorld(loader.server.overworld(), new BlueMapWorld(map));
        BlueMapAPI.setInstance(api);

        ServerPlayer alice = loader.player("alice");
        assertTrue(TestHost.run(loader, alice, "range claim").startsWith("Claim confirmed"));
        loader.tick(250);
        assertEquals(1, ClaimMapClient.allPlots().size());
        assertTrue(map.getMarkerSets().isEmpty());
        assertTrue(loader.journeyMapShown.isEmpty());
        assertTrue(WaypointsManager.getCustomWaypoints("rangeseconomy").isEmpty());
    }
}
