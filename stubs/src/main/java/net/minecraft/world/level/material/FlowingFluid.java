// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid, written from the mod's callers.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid that spreads one step per tick: down if it can, otherwise to the four sides. */
public class FlowingFluid extends Fluid {
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    public FlowingFluid(ResourceLocation id) { super(id); }

    /** One spread step from pos, which must hold this fluid. Returns how many positions were filled. */
    public int tick(LevelAccessor level, BlockPos pos) {
        BlockState here = level.getBlockState(pos);
        if (!here.getFluidState().is(this)) return 0;
        if (spreadOne(level, pos, here, Direction.DOWN)) return 1;
        int filled = 0;
        for (Direction d : SIDES) if (spreadOne(level, pos, here, d)) filled++;
        return filled;
    }

    private boolean spreadOne(LevelAccessor level, BlockPos from, BlockState fromState, Direction direction) {
        BlockPos to = from.relative(direction);
        BlockState toState = level.getBlockState(to);
        FluidState toFluid = toState.getFluidState();
        if (!canSpreadTo(level, from, fromState, direction, to, toState, toFluid, this)) return false;
        spreadTo(level, to, toState, direction, defaultFluidState());
        return level.getBlockState(to).getFluidState().is(this);
    }

    /** Fluid may enter a space with no fluid whose block does not block motion (air, plants, fire). */
    protected boolean canSpreadTo(BlockGetter level, BlockPos from, BlockState fromState, Direction direction,
                                  BlockPos to, BlockState toState, FluidState toFluid, Fluid fluid) {
        return toFluid.isEmpty() && !toState.blocksMotion();
    }

    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluidState) {
        level.setBlock(pos, fluidState.createLegacyBlock(), 3);
    }
}
