// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, written from the mod's callers.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

/**
 * A player on the server. Chat messages (sendSystemMessage) and action-bar/chat messages (displayClientMessage)
 * are all kept in the inherited public list {@code messages}. Opening and closing menus call the static hooks.
 */
public class ServerPlayer extends Player {
    /** Called after a menu opened, with its title (the loader shows it on the client). */
    public static BiConsumer<ServerPlayer, Component> menuOpened = (player, title) -> {};
    /** Called after the player's menu closed. */
    public static Consumer<ServerPlayer> menuClosed = player -> {};

    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this); }

    public void sendSystemMessage(Component message) { messages.add(new Message(message, false)); }

    /** An operator has permission level 2. */
    @Override protected int getPermissionLevel() { return server.getPlayerList().isOp(getGameProfile()) ? 2 : 0; }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent()) menuOpened.accept(this, provider.getDisplayName());
        return id;
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        menuClosed.accept(this);
    }

    /** One tick: a menu that is no longer valid closes; the open menu's changes are broadcast. */
    @Override
    public void tick() {
        super.tick();
        if (!containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }
}
