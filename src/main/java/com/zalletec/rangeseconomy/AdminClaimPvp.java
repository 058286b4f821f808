/*
 * Blocks player-versus-player damage using the per-position PvP rule held in EconomyData. Victims
 * that are not server players pass untouched, as do self-inflicted hits, hits with no player as
 * the source entity, and victims outside a ServerLevel.
 */
package com.zalletec.rangeseconomy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class AdminClaimPvp {
    private AdminClaimPvp() {}

    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        Entity source = event.getSource().getEntity();
        // Mob, environmental and self-inflicted damage stops here and is never cancelled.
        if (!(source instanceof ServerPlayer attacker) || attacker == victim) return;
        // Lookups use the victim's level only, so an attacker in another dimension is not checked
        // at its own position.
        if (!(victim.level() instanceof ServerLevel level)) return;
        EconomyData data = EconomyData.get(level.getServer());
        // Player damage is cancelled when the victim, or an attacker in the same level, stands where PvP is off.
        if (!data.pvpAllowed(level, victim.blockPosition())
                || attacker.level() == level && !data.pvpAllowed(level, attacker.blockPosition())) {
            event.setCanceled(true);
        }
    }
}
