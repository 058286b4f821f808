// Stand-in for Minecraft's net.minecraft.world.item.BlockItem, written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** An item that places its block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) { this(block, properties.maxStackSize); }

    public BlockItem(Block block, int maxStackSize) {
        super(maxStackSize);
        this.block = block;
        synchronized (BY_BLOCK) { BY_BLOCK.putIfAbsent(block, this); }
    }

    public Block getBlock() { return block; }

    @Override public String getDescriptionId() { return block.getDescriptionId(); }

    /**
     * Places the block next to the clicked face when that spot is air, and uses up one item.
     * Fires no events (ItemStack.useOn does).
     */
    @Override public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos target = context.getClickedPos().relative(context.getClickedFace());
        if (!level.getBlockState(target).isAir()) return InteractionResult.FAIL;
        if (!level.setBlock(target, block.defaultBlockState(), 3)) return InteractionResult.FAIL;
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
