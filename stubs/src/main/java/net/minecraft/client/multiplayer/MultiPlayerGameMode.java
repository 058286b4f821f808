// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode, written from the mod's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

/** The client's game mode: inventory clicks go to the server through a hook the loader sets. */
public class MultiPlayerGameMode {
    @FunctionalInterface
    public interface ClickHook {
        void click(int containerId, int slot, int button, ClickType type, Player player);
    }

    /** Receives each inventory click; set by the loader. */
    public static ClickHook clickHook = (containerId, slot, button, type, player) -> {};

    public void handleInventoryMouseClick(int containerId, int slot, int button, ClickType type, Player player) {
        clickHook.click(containerId, slot, button, type, player);
    }
}
