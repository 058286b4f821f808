// Stand-in for Minecraft's net.minecraft.world.Container, written from the mod's callers.
package net.minecraft.world;

import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Numbered item slots. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    /** Takes up to count items out of the slot. */
    ItemStack removeItem(int slot, int count);

    void setItem(int slot, ItemStack stack);

    /** Called after the contents change. */
    void setChanged();

    boolean stillValid(Player player);

    default int getMaxStackSize() { return 64; }

    /** Shared helper: splits up to count items off the stack in the list's slot (the list keeps the rest). */
    static ItemStack split(List<ItemStack> items, int slot, int count) {
        if (slot < 0 || slot >= items.size() || count <= 0 || items.get(slot).isEmpty()) return ItemStack.EMPTY;
        ItemStack stack = items.get(slot);
        ItemStack taken = stack.copyWithCount(Math.min(count, stack.getCount()));
        stack.shrink(taken.getCount());
        if (stack.isEmpty()) items.set(slot, ItemStack.EMPTY);
        return taken;
    }
}
