// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent, written from the mod's callers.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

/** A player touching an item entity on the ground. */
public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    private final ItemEntity item;

    protected ItemEntityPickupEvent(Player player, ItemEntity item) {
        this.player = player;
        this.item = item;
    }

    public Player getPlayer() { return player; }

    public ItemEntity getItemEntity() { return item; }

    /** Posted before the pickup; FALSE forbids it, TRUE forces it, DEFAULT leaves the normal rules. */
    public static class Pre extends ItemEntityPickupEvent {
        private TriState canPickup = TriState.DEFAULT;

        public Pre(Player player, ItemEntity item) { super(player, item); }

        public void setCanPickup(TriState canPickup) { this.canPickup = canPickup; }

        public TriState canPickup() { return canPickup; }
    }
}
