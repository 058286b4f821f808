// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, written from the mod's callers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept at a block position (set up by Level.setBlock for blocks that have one). */
public class BlockEntity {
    private final BlockPos pos;
    private final BlockState blockState;
    protected Level level;
    private boolean removed;

    public BlockEntity(BlockPos pos, BlockState blockState) {
        this.pos = pos.immutable();
        this.blockState = blockState;
    }

    public BlockPos getBlockPos() { return pos; }
    public void setLevel(Level level) { this.level = level; }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }
}
