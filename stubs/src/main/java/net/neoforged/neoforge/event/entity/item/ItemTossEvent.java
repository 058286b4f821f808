// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.item.ItemTossEvent, written from the mod's callers.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A player throws an item; cancelling removes the thrown item entity (the item is gone). */
public class ItemTossEvent extends Event implements ICancellableEvent {
    private final ItemEntity entity;
    private final Player player;

    public ItemTossEvent(ItemEntity entity, Player player) {
        this.entity = entity;
        this.player = player;
    }

    public ItemEntity getEntity() { return entity; }

    public Player getPlayer() { return player; }
}
