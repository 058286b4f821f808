// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument, written from the mod's callers.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player named on the command line; the name is resolved against the online players when read. */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return reader.readToken("a player name");
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer found = context.getSource().getPlayerOrException().serverLevel().getServer()
                .getPlayerList().getPlayerByName(playerName);
        if (found == null) throw new CommandSyntaxException("No player was found named '" + playerName + "'");
        return found;
    }
}
