// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState, written from the mod's callers.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block's state; each block here has exactly one, its default state. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return block.properties.tags.contains(tag.location()); }

    public boolean isAir() { return block.properties.isAir; }

    public FluidState getFluidState() { return block.getFluidState(this); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this, level, pos); }

    /**
     * Here this is only the block's collision flag; Minecraft also goes by whether the state
     * counts as solid and excludes cobwebs and bamboo saplings.
     */
    public boolean blocksMotion() { return block.properties.hasCollision; }

    public boolean ignitedByLava() { return block.properties.ignitedByLava; }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.defaultMapColor(); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}"; }
}
