// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack, written from the mod's callers.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: here always a player (or null for a source with no player). */
public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** Answered by the player's own permission level; a source with no player has none. */
    public boolean hasPermission(int level) {
        return player != null && player.hasPermissions(level);
    }
}
