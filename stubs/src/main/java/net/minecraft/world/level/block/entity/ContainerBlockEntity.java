// Stand-in for Minecraft's container block entities (chest, barrel, hopper, furnace), written from the mod's callers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity holding a fixed number of item slots. */
public class ContainerBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items;

    public ContainerBlockEntity(BlockPos pos, BlockState state, int slots) {
        super(pos, state);
        this.items = NonNullList.withSize(slots, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.size(); }

    @Override public ItemStack getItem(int slot) { return items.get(slot); }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack taken = Container.split(items, slot, count);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /** Nothing listens for block entity changes here; the contents are read directly. */
    @Override public void setChanged() {}

    /** Players within 8 blocks of the block centre may use it while the block is still there. */
    @Override public boolean stillValid(Player player) {
        return !isRemoved() && (level == null || level.getBlockEntity(getBlockPos()) == this)
                && player.distanceToSqr(getBlockPos().getX() + 0.5, getBlockPos().getY() + 0.5, getBlockPos().getZ() + 0.5) <= 64.0;
    }
}
