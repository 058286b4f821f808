/*
 * Asks an optional settlements bridge class, through reflection, whether economy claims are
 * enabled and whether an area is blocked for an economy claim. lookup() resolves the bridge class
 * and its methods once and caches them in static fields. Both public queries call lookup() first,
 * then invoke the cached method statically. When the class or a method is absent, or an invocation
 * throws, the queries fall back to claims enabled and nothing blocked; only a failed invocation
 * logs a warning.
 */
package com.zalletec.rangeseconomy;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;

public final class SettlementsCompatibility {
    private static boolean lookedUp;
    private static Method blocksEconomyClaim;
    private static Method economyClaimsEnabled;

    private SettlementsCompatibility() {
    }

    private static void lookup() {
        if (lookedUp) {
            return;
        }
        // Set before the attempt, so a failed lookup is never retried and the null fields stand
        // for the rest of the run.
        lookedUp = true;
        try {
            Class<?> bridge = Class.forName("com.zalletec.rangessettlements.SettlementClaimCompatibility");
            blocksEconomyClaim = bridge.getMethod(
                    "blocksEconomyClaim",
                    ServerLevel.class,
                    int.class,
                    int.class,
                    int.class,
                    int.class);
            // Resolved separately, so a bridge that offers only blocksEconomyClaim still blocks
            // claims while economyClaimsEnabled falls back to true.
            try {
                economyClaimsEnabled = bridge.getMethod("economyClaimsEnabled");
            } catch (Throwable ignored) {
                economyClaimsEnabled = null;
            }
        } catch (Throwable ignored) {
            blocksEconomyClaim = null;
            economyClaimsEnabled = null;
        }
    }

    public static boolean economyClaimsEnabled() {
        lookup();
        if (economyClaimsEnabled == null) {
            return true;
        }
        try {
            return (boolean) economyClaimsEnabled.invoke(null);
        } catch (Throwable e) {
            RangesEconomy.LOGGER.warn("Could not query whether Economy claims are enabled: {}", e.toString());
            return true;
        }
    }

    public static boolean blocksClaim(ServerLevel level, int minX, int minZ, int maxX, int maxZ) {
        lookup();
        if (blocksEconomyClaim == null) {
            return false;
        }
        try {
            return (boolean) blocksEconomyClaim.invoke(null, level, minX, minZ, maxX, maxZ);
        } catch (Throwable e) {
            RangesEconomy.LOGGER.warn("Could not query Range's Settlements claim compatibility: {}", e.toString());
            return false;
        }
    }
}
