// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer, written from the mod's callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * The client's own player. The loader keeps its position in step with the server player
 * (setPos) and points containerMenu at the menu the server opened.
 */
public class LocalPlayer extends AbstractClientPlayer {
    /** Tells the server that the client closed its container; set by the loader. */
    public static Runnable closeContainerHook = () -> {};

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /**
     * Closes the open container screen (if any), tells the server (whose menu it is: the server
     * side hands back the carried stack) and goes back to the player's own inventory menu.
     */
    @Override
    public void closeContainer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof AbstractContainerScreen<?>) minecraft.setScreen(null);
        closeContainerHook.run();
        containerMenu = inventoryMenu;
    }
}
