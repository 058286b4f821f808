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

/** Reads lines from standard input (see README) and prints every message a player receives. Arguments: other mod ids. */
public final class Console {
    public static void main(String[] args) throws Exception {
        Loader loader = new Loader(Path.of("run"), args);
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
            case "screen" -> { mc.renderScreen(0, 0); mc.saveScreenshot(Path.of(w[1])); }
            case "inventory" -> mc.setScreen(new InventoryScreen(mc.player));
            case "press" -> mc.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "type" -> mc.typeText(line.substring(5));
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
                    case "break" -> loader.breakBlock(p, pos(w, 2));
                    case "hold" -> loader.hold(p, w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    case "sneak" -> p.setShiftKeyDown(w[2].equals("on"));
                    case "click" -> loader.click(p, Integer.parseInt(w[2]));
                    case "tp" -> p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                    default -> System.out.println("? unknown verb " + w[1]);
                }
            }
        }
        return true;
    }

    private static BlockPos pos(String[] w, int at) {
        return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }
}
