// Stand-in for Minecraft's net.minecraft.world.SimpleContainer, written from the mod's callers.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A plain container of a fixed size; setItem and removeItem call setChanged. */
public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { this.items = NonNullList.withSize(size, ItemStack.EMPTY); }

    @Override public int getContainerSize() { return items.size(); }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack taken = Container.split(items, slot, count);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /** Subclasses hook here to react to changes; the base container has no listeners. */
    @Override public void setChanged() {}

    @Override public boolean stillValid(Player player) { return true; }
}
