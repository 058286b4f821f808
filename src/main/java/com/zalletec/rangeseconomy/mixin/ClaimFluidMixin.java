/*
 * Keeps fluids from flowing into protected claims by hooking two steps of FlowingFluid's
 * spreading. canSpreadTo is answered false when the destination is protected but the source is
 * not. spreadTo is cancelled when ClaimEnvironmentProtection.blocksOutsideFluid says so for the
 * derived source and the destination.
 */
package com.zalletec.rangeseconomy.mixin;

import com.zalletec.rangeseconomy.ClaimEnvironmentProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FlowingFluid.class)
public abstract class ClaimFluidMixin {
    // Fluid may not flow from an unprotected position into a protected one.
    @Inject(method = "canSpreadTo", at = @At("HEAD"), cancellable = true)
    private void ranges$denyEntry(BlockGetter level, BlockPos from, BlockState fromState, Direction direction, BlockPos destination, BlockState destinationState, FluidState destinationFluid, Fluid fluid, CallbackInfoReturnable<Boolean> callback) {
        // For example, flow from an unprotected block into a claim gets false, while flow within a
        // claim or out of one falls through to the normal check.
        if (ClaimEnvironmentProtection.protectedAt(level, destination) && !ClaimEnvironmentProtection.protectedAt(level, from)) callback.setReturnValue(false);
    }

    // The source position is the neighbour opposite to the spread direction.
    @Inject(method = "spreadTo", at = @At("HEAD"), cancellable = true)
    private void ranges$denyDirectEntry(LevelAccessor level, BlockPos destination, BlockState destinationState, Direction direction, FluidState incoming, CallbackInfo callback) {
        // For a spread in direction DOWN to (5, 63, 5), the source is (5, 64, 5).
        if (ClaimEnvironmentProtection.blocksOutsideFluid(level, destination.relative(direction.getOpposite()), destination)) callback.cancel();
    }
}
