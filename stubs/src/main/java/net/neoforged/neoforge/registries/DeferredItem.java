// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredItem, written from the mod's callers.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** A DeferredHolder for an item. */
public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
    protected DeferredItem(ResourceKey<Item> key) { super(key); }
}
