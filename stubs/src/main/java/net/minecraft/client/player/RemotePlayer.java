// Stand-in for Minecraft's net.minecraft.client.player.RemotePlayer, written from the mod's callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

/** Another player as this client sees it; the loader keeps its position in step with the server. */
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
