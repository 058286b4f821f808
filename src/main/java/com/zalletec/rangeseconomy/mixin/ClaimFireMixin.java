/*
 * Keeps fire from harming protected claims by hooking two steps of FireBlock. The burn-out check
 * is cancelled outright at protected positions. The setBlock calls made during the fire's tick are
 * filtered so that fire cannot appear on a protected block that is not already fire. Both hooks
 * consult ClaimEnvironmentProtection.protectedAt for the target position only.
 */
package com.zalletec.rangeseconomy.mixin;

import com.zalletec.rangeseconomy.ClaimEnvironmentProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FireBlock.class)
public abstract class ClaimFireMixin {
    @Inject(method = "checkBurnOut", at = @At("HEAD"), cancellable = true)
    private void ranges$noBurnOut(Level level, BlockPos destination, int chance, RandomSource random, int age, Direction face, CallbackInfo callback) {
        // Cancelling at the head skips the whole burn-out step for that position, whatever the
        // chance or age, so the block there is left as it is.
        if (ClaimEnvironmentProtection.protectedAt(level, destination)) callback.cancel();
    }

    // Stops new fire from being placed inside protected claims; existing fire may still update.
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private boolean ranges$noSpreadingFire(ServerLevel level, BlockPos destination, BlockState proposed, int flags) {
        // Only fire placed onto a non-fire block is refused, and false reports that nothing was
        // set; removals and other block changes go through unchanged.
        if (ClaimEnvironmentProtection.protectedAt(level, destination) && proposed.getBlock() instanceof FireBlock && !(level.getBlockState(destination).getBlock() instanceof FireBlock)) return false;
        return level.setBlock(destination, proposed, flags);
    }
}
