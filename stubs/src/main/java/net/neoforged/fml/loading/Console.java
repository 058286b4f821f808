// Stand-in for the game itself: a console that boots the host's loader and lets you play the mod line by line.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModContainer;

/** Reads lines from standard input (see README) and prints every message a player receives. Arguments: other mod ids. */
public final class Console {
    public static void main(String[] args) throws Exception {
        Loader loader = new Loader(Path.of(""), args) /* the working directory is the game folder, as in the game */;
        loader.startServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!run(loader, line)) break;
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // Players' chat and action-bar lines are printed here after each console line and then
            // cleared, where the game would show them in the client's chat and action bar.
            for (ServerPlayer player : loader.server.getPlayerList().getPlayers()) {
                for (Player.Message message : player.messages)
                    System.out.println("[" + player.getGameProfile().getName() + (message.actionBar() ? "|bar] " : "] ") + message.text().getString());
                player.messages.clear();
            }
        }
        loader.stopServer();
        System.exit(0);
    }

    /** One console line; false on stop. */
    static boolean run(Loader loader, String line) throws Exception {
        String[] w = line.split(" ");
        Minecraft mc = Minecraft.getInstance();
        switch (w[0]) {
            case "stop" -> { return false; }
            case "tick" -> loader.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "time" -> loader.server.overworld().setDayTime(Long.parseLong(w[1]));
            case "op" -> loader.op(loader.player(w[1]));
            case "screen" -> { mc.renderScreen(w.length > 3 ? Integer.parseInt(w[2]) : 0, w.length > 3 ? Integer.parseInt(w[3]) : 0); mc.saveScreenshot(Path.of(w[1])); }
            case "inventory" -> mc.setScreen(new InventoryScreen(mc.player));
            case "press" -> { mc.renderScreen(-1, -1); mc.click(Double.parseDouble(w[1]), Double.parseDouble(w[2])); } // a frame is drawn before the player clicks
            case "type" -> mc.typeText(line.substring(5));
            case "key" -> mc.keyPress(switch (w[1]) { case "escape" -> 256; case "backspace" -> 259; case "enter" -> 257; default -> throw new IllegalArgumentException("key " + w[1]); });
            case "drag" -> { double x = Double.parseDouble(w[1]), y = Double.parseDouble(w[2]);
                mc.mousePress(x, y, 0); mc.mouseDrag(x, y, 0, Double.parseDouble(w[3]), Double.parseDouble(w[4])); mc.mouseRelease(x, y, 0); }
            case "scroll" -> mc.mouseScroll(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "markers" -> markers(loader);
            case "spawn" -> loader.spawn(w[1], pos(w, 2));
            case "recipes" -> System.out.println("recipes: " + loader.loadRecipes().keySet());
            case "world" -> { // draws the world once and tells what was drawn and what particles the client level got
                net.minecraft.client.renderer.LevelRenderer.DRAWN_BOXES.clear();
                mc.renderLevel(0f);
                System.out.println("world: " + net.minecraft.client.renderer.LevelRenderer.DRAWN_BOXES.size() + " line boxes, " + (mc.level == null ? 0 : mc.level.particles.size()) + " particles");
                if (mc.level != null) mc.level.particles.clear();
            }
            case "config" -> { ModContainer c = net.neoforged.fml.ModList.get().getModContainerById(w[1]).orElseThrow(); // the mod list's config button
                mc.setScreen(c.getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class).orElseThrow().createScreen(c, mc.screen)); }
            case "settlement" -> {
                if (!net.neoforged.fml.ModList.get().isLoaded("rangessettlements")) System.out.println("? start with the mod id rangessettlements");
                else com.zalletec.rangessettlements.SettlementClaimCompatibility.addSettlementArea(loader.server.overworld(), Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            }
            default -> {
                ServerPlayer p = loader.player(w[0]);
                if (w.length < 2) return true;
                if (w[1].startsWith("/")) { loader.command(p, line.substring(line.indexOf('/') + 1)); return true; }
                switch (w[1]) {
                    case "use" -> loader.use(p, pos(w, 2));
                    case "place" -> loader.place(p, w[2], pos(w, 3));
                    case "break" -> { // and prints what dropped, as a player sees it fall
                        var before = java.util.List.copyOf(p.serverLevel().getEntities());
                        loader.breakBlock(p, pos(w, 2));
                        for (var e : p.serverLevel().getEntities())
                            if (!before.contains(e) && e instanceof net.minecraft.world.entity.item.ItemEntity drop) System.out.println("dropped: " + drop.getItem().getCount() + " " + drop.getName().getString());
                    }
                    case "hold" -> loader.hold(p, w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    case "sneak" -> p.setShiftKeyDown(w[2].equals("on"));
                    case "click" -> loader.click(p, Integer.parseInt(w[2]));
                    case "interact" -> loader.interact(p, w.length > 3
                            ? loader.server.overworld().getEntities().stream().filter(e -> e != p && e.blockPosition().equals(pos(w, 2))).findFirst().orElseThrow()
                            : loader.player(w[2]));
                    case "leave" -> loader.leave(p);
                    case "tp" -> p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                    default -> System.out.println("? unknown verb " + w[1]);
                }
            }
        }
        return true;
    }

    /** What the listed map mods were given: BlueMap shape markers per map, JourneyMap overlays, Xaero's custom waypoints. */
    static void markers(Loader loader) {
        de.bluecolored.bluemap.api.BlueMapAPI.getInstance().ifPresent(api -> {
            for (var level : loader.server.getAllLevels())
                for (var map : api.getWorld(level).map(w -> w.getMaps()).orElse(java.util.List.of()))
                    for (var set : map.getMarkerSets().values())
                        for (var m : set.getMarkers().values()) if (m instanceof de.bluecolored.bluemap.api.markers.ShapeMarker s)
                            System.out.println("bluemap " + map.getId() + ": " + s.getLabel() + " x " + s.getShape().getMinX() + ".." + s.getShape().getMaxX() + " z " + s.getShape().getMinZ() + ".." + s.getShape().getMaxZ());
        });
        for (var o : loader.journeyMapShown)
            System.out.println("journeymap: " + o.getLabel() + (o instanceof journeymap.api.v2.client.display.PolygonOverlay p ? " " + p.getPolygon().getPoints() : ""));
        if (net.neoforged.fml.ModList.get().isLoaded("xaerominimap"))
            for (var w : xaero.common.minimap.waypoints.WaypointsManager.getCustomWaypoints("rangeseconomy").values())
                System.out.println("xaero: " + w.getName() + " (" + w.getX() + ", " + w.getY() + ", " + w.getZ() + ")");
    }

    private static BlockPos pos(String[] w, int at) {
        return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }
}
