/*
 * Cancels or neutralises world events that would change blocks inside a protected claim: farmland
 * trampling, mobs breaking blocks, mob griefing and fluids placing blocks. Each check asks
 * EconomyData through protectedAt, which only answers true on a server level.
 */
package com.zalletec.rangeseconomy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Central, server-authoritative environment guards for ordinary claims. */
public final class ClaimEnvironmentProtection {
    private ClaimEnvironmentProtection() {
    }

    /**
     * Takes Object so both event levels and entity levels can be passed; anything that is not a
     * ServerLevel, such as a client level, reports unprotected and leaves the event alone.
     */
    public static boolean protectedAt(Object access, BlockPos pos) {
        return access instanceof ServerLevel level
                && EconomyData.get(level.getServer()).isProtected(level, pos);
    }

    @SubscribeEvent
    public static void farmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (protectedAt(event.getLevel(), event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void mobDestroysBlock(LivingDestroyBlockEvent event) {
        if (protectedAt(event.getEntity().level(), event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void mobGriefing(EntityMobGriefingEvent event) {
        // Villagers are exempt and keep their mob-griefing behaviour even inside a protected
        // claim.
        if (event.getEntity() instanceof Villager) return;
        if (protectedAt(event.getEntity().level(), event.getEntity().blockPosition())) event.setCanGrief(false);
    }

    @SubscribeEvent
    public static void fluidChangesBlock(BlockEvent.FluidPlaceBlockEvent event) {
        // Fluid changes outside protected claims are never touched.
        if (!protectedAt(event.getLevel(), event.getPos())) return;
        BlockState proposed = event.getNewState();
        // Inside a claim the change is reverted when it would create fire, or when the liquid
        // comes from an unprotected position; liquid already inside protected ground may still
        // change blocks there.
        boolean blocked = proposed.getBlock() instanceof BaseFireBlock
                || !protectedAt(event.getLevel(), event.getLiquidPos());
        if (blocked) event.setNewState(event.getOriginalState());
    }

    /** Blocks liquid movement from an unprotected position into a protected one. */
    public static boolean blocksOutsideFluid(LevelAccessor level, BlockPos from, BlockPos to) {
        // With from outside any claim and to inside one this returns true; both inside, or to
        // unprotected, returns false.
        return protectedAt(level, to) && !protectedAt(level, from);
    }
}
