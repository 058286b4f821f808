// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory, written from the mod's callers.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 0..8 hotbar, 9..35 main, 36..39 armour, 40 offhand. The selected hotbar slot is the main hand. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    /** The selected hotbar slot (0..8). */
    public int selected;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    private List<ItemStack> listFor(int slot) { return slot < INVENTORY_SIZE ? items : slot < SLOT_OFFHAND ? armor : offhand; }

    private int indexIn(int slot) { return slot < INVENTORY_SIZE ? slot : slot < SLOT_OFFHAND ? slot - INVENTORY_SIZE : 0; }

    @Override public int getContainerSize() { return INVENTORY_SIZE + 4 + 1; }

    @Override public ItemStack getItem(int slot) {
        return slot >= 0 && slot < getContainerSize() ? listFor(slot).get(indexIn(slot)) : ItemStack.EMPTY;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) listFor(slot).set(indexIn(slot), stack);
    }

    @Override public ItemStack removeItem(int slot, int count) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return Container.split(listFor(slot), indexIn(slot), count);
    }

    /** Nothing listens for inventory changes here. */
    @Override public void setChanged() {}

    @Override public boolean stillValid(Player other) { return player.isAlive() && other.distanceToSqr(player) <= 64.0; }

    /**
     * Adds the stack to the main inventory: first onto matching stacks (selected slot and offhand first), then into
     * empty slots. The stack shrinks by what was added; true if all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) order[i + 2] = i;
        for (int slot : order) {
            ItemStack here = getItem(slot);
            if (stack.isEmpty()) break;
            if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, stack)) continue;
            int room = Math.min(here.getMaxStackSize(), getMaxStackSize()) - here.getCount();
            if (room <= 0) continue;
            int moved = Math.min(room, stack.getCount());
            here.grow(moved);
            stack.shrink(moved);
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (!items.get(slot).isEmpty()) continue;
            items.set(slot, stack.split(Math.min(stack.getMaxStackSize(), getMaxStackSize())));
        }
        return stack.isEmpty();
    }

    /** Adds the stack; whatever does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack.copy(), false);
        stack.setCount(0);
    }
}
