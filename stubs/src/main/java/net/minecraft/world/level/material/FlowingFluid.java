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

    public FlowingFluid(ResourceLocation id) { super(id); }

    /** Fluid may enter a space with no fluid whose block does not block motion (air, plants, fire). */
    protected boolean canSpreadTo(BlockGetter level, BlockPos from, BlockState fromState, Direction direction,
                                  BlockPos to, BlockState toState, FluidState toFluid, Fluid fluid) {
        return toFluid.isEmpty() && !toState.blocksMotion();
    }

    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluidState) {
        level.setBlock(pos, fluidState.createLegacyBlock(), 3);
    }
}
