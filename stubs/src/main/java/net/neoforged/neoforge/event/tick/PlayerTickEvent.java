// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.PlayerTickEvent, written from the mod's callers.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Posted around each tick of a player. */
public abstract class PlayerTickEvent extends PlayerEvent {
    protected PlayerTickEvent(Player player) { super(player); }

    /** Posted after the player has ticked. */
    public static class Post extends PlayerTickEvent {
        public Post(Player player) { super(player); }
    }
}
