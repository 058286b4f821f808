// Stand-in for the separate Settlements mod's com.zalletec.rangessettlements.SettlementClaimCompatibility, written from the mod's callers.
package com.zalletec.rangessettlements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

/** Settlement areas (x/z rectangles, bounds inclusive, per level) and whether economy claims are allowed at all. */
public final class SettlementClaimCompatibility {
    private record Area(ServerLevel level, int minX, int minZ, int maxX, int maxZ) {
    }

    private static final List<Area> AREAS = new ArrayList<>();
    private static boolean claimsEnabled = true;

    private SettlementClaimCompatibility() {
    }

    /** Host hook: a settlement covers this rectangle of the level. */
    public static synchronized void addSettlementArea(ServerLevel level, int minX, int minZ, int maxX, int maxZ) {
        AREAS.add(new Area(level, Math.min(minX, maxX), Math.min(minZ, maxZ), Math.max(minX, maxX), Math.max(minZ, maxZ)));
    }

    public static synchronized boolean economyClaimsEnabled() {
        return claimsEnabled;
    }

    /** True when the rectangle overlaps any settlement area of the same level. */
    public static synchronized boolean blocksEconomyClaim(ServerLevel level, int minX, int minZ, int maxX, int maxZ) {
        for (Area area : AREAS) {
            if (area.level() == level && minX <= area.maxX() && maxX >= area.minX() && minZ <= area.maxZ() && maxZ >= area.minZ()) {
                return true;
            }
        }
        return false;
    }
}
