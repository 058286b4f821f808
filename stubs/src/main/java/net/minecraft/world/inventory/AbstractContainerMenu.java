// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu, written from the mod's callers.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An open container screen's server side: its slots and the stack the cursor carries. clicked() does
 * PICKUP (take, put, swap, merge; right button halves or places one), QUICK_MOVE, SWAP, THROW and PICKUP_ALL.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    /** Compares every slot with the last broadcast copy and records the new contents. */
    public void broadcastChanges() {
        boolean changed = false;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), now)) {
                remoteSlots.set(i, now.copy());
                changed = true;
            }
        }
        // Nothing is sent to the client in this stub; Minecraft pushes each changed slot and the
        // carried stack to the player through the menu's synchronizer and listeners.
        if (changed) stateId++;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    /** The menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(carried);
            else player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // QUICK_CRAFT (dragging a stack over several slots) and CLONE clicks fall through and do
        // nothing in this stub, unlike Minecraft, which spreads the dragged stack and, in creative
        // mode, copies the slot's stack to the cursor.
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    if (button == 0) { player.drop(carried, true); carried = ItemStack.EMPTY; }
                    else player.drop(carried.split(1), true);
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0 || slotId >= slots.size()) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && slot.getItem().getItem() == moved.getItem()) moved = quickMoveStack(player, slotId);
            } else {
                if (slotId < 0 || slotId >= slots.size()) return;
                pickup(slots.get(slotId), button, player);
            }
        } else if (clickType == ClickType.SWAP && slotId >= 0 && slotId < slots.size() && (button >= 0 && button < 9 || button == 40)) {
            swap(slots.get(slotId), player.getInventory(), button, player);
        } else if (clickType == ClickType.THROW && carried.isEmpty() && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem() && slot.mayPickup(player)) {
                ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                slot.setChanged();
                player.drop(thrown, true);
            }
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0 && slotId < slots.size()) {
            Slot clickedSlot = slots.get(slotId);
            if (carried.isEmpty() || clickedSlot.hasItem() && clickedSlot.mayPickup(player)) return;
            for (int pass = 0; pass < 2; pass++) {
                // Both passes always scan from slot 0 upward in this stub; Minecraft scans from
                // the last slot downward when the button is not 0.
                for (int i = 0; i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i++) {
                    Slot slot = slots.get(i);
                    ItemStack here = slot.getItem();
                    if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, carried) || !slot.mayPickup(player)
                            || !canTakeItemForPickAll(carried, slot)) continue;
                    if (pass == 0 && here.getCount() == here.getMaxStackSize()) continue;
                    ItemStack taken = slot.remove(Math.min(here.getCount(), carried.getMaxStackSize() - carried.getCount()));
                    carried.grow(taken.getCount());
                    slot.setChanged();
                }
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.set(carried);
                    carried = inSlot;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                ItemStack taken = slot.remove(Math.min(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount()));
                carried.grow(taken.getCount());
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    private void swap(Slot slot, Inventory inventory, int hotbar, Player player) {
        ItemStack held = inventory.getItem(hotbar);
        ItemStack inSlot = slot.getItem();
        if (held.isEmpty() && inSlot.isEmpty()) return;
        if (held.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            slot.set(ItemStack.EMPTY);
            inventory.setItem(hotbar, inSlot);
        } else if (inSlot.isEmpty()) {
            if (!slot.mayPlace(held)) return;
            int max = slot.getMaxStackSize(held);
            if (held.getCount() > max) slot.set(held.split(max));
            else { inventory.setItem(hotbar, ItemStack.EMPTY); slot.set(held); }
        } else if (slot.mayPickup(player) && slot.mayPlace(held)) {
            int max = slot.getMaxStackSize(held);
            if (held.getCount() > max) {
                slot.set(held.split(max));
                if (!inventory.add(inSlot)) player.drop(inSlot, true);
            } else {
                slot.set(held);
                inventory.setItem(hotbar, inSlot);
            }
        }
    }

    /** Moves stack into slots [start, end): first onto matching stacks, then into the first empty slot. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (here.isEmpty() || !ItemStack.isSameItemSameComponents(stack, here)) continue;
                int max = slot.getMaxStackSize(here);
                int total = here.getCount() + stack.getCount();
                if (total <= max) {
                    stack.setCount(0);
                    here.setCount(total);
                    slot.setChanged();
                    moved = true;
                } else if (here.getCount() < max) {
                    stack.shrink(max - here.getCount());
                    here.setCount(max);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
