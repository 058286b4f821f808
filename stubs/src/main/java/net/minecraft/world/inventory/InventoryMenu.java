// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu, written from the mod's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory screen (container id 0, always open when no other menu is): menu slots 0..26
 * are inventory slots 9..35, 27..35 the hotbar 0..8, 36..39 armour and 40 the offhand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, Player owner) {
        super(null, 0);
        this.owner = owner;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 36 + i, 8, 8 + i * 18));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) { return player == owner; }

    /** Shift-click moves between the main inventory and the hotbar; armour and offhand go to the main inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < 27 ? moveItemStackTo(stack, 27, 36, false)
                : index < 36 ? moveItemStackTo(stack, 0, 27, false)
                : moveItemStackTo(stack, 0, 36, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }
}
