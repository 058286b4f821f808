/*
 * Defines one bit per claim-member permission, with the ten original flags in bits 0-9 and finer
 * permissions in bits 10-21. migrateLegacy expands old saved values into the finer set, and LABELS
 * with BITS gives the editor parallel lists of names and flags.
 */
package com.zalletec.rangeseconomy;

/** Stable bit flags for non-admin claim members. */
public final class ClaimPermission {
    public static final int BUILD = 1;
    public static final int BREAK = 2;
    public static final int CONTAINERS = 4;
    public static final int INTERACT = 8;
    public static final int MANAGE = 16;
    public static final int ANIMALS = 32;
    public static final int MOUNTS = 64;
    public static final int REDSTONE = 128;
    public static final int MACHINES = 256;
    public static final int TRADE = 512;

    public static final int FURNITURE = 1 << 10;
    public static final int CRAFTING = 1 << 11;
    public static final int BUTTONS = 1 << 12;
    public static final int PICKUP = 1 << 13;
    public static final int DROP = 1 << 14;
    public static final int HARVEST = 1 << 15;
    public static final int PLANT = 1 << 16;
    public static final int BOATS_MINECARTS = 1 << 17;
    public static final int DOORS = 1 << 18;
    public static final int TRAPDOORS = 1 << 19;
    public static final int LEVERS = 1 << 20;
    public static final int PRESSURE_PLATES = 1 << 21;
    /**
     * A composite, not its own bit: granting SWITCHES grants buttons, levers and pressure plates
     * together.
     */
    public static final int SWITCHES = LEVERS | BUTTONS | PRESSURE_PLATES;
    /**
     * Covers bits 0 through 21, i.e. 4194303, every defined flag.
     */
    public static final int MASK = (1 << 22) - 1;

    private ClaimPermission() {
    }

    /** Preserve older saved meanings when upgrading to the specific permission set. */
    public static int migrateLegacy(int flags) {
        // Any higher bits are discarded first, so input BUILD | BUTTONS becomes BUILD and then
        // BUILD | PLANT, which is 65537.
        flags &= (1 << 10) - 1; // keep only the ten legacy flags
        // INTERACT alone (8) becomes 8 | 1024 | 2048 | 262144 | 524288 = 789512, keeping the old
        // flag while adding its specific replacements.
        if ((flags & INTERACT) != 0) flags |= FURNITURE | CRAFTING | DOORS | TRAPDOORS;
        if ((flags & REDSTONE) != 0) flags |= SWITCHES | REDSTONE;
        if ((flags & MOUNTS) != 0) flags |= BOATS_MINECARTS;
        if ((flags & BREAK) != 0) flags |= HARVEST;
        if ((flags & BUILD) != 0) flags |= PLANT;
        return flags;
    }

    /**
     * Parallel to BITS: LABELS[i] names BITS[i], both with 22 entries; the order follows the
     * screen, not bit order, e.g. MANAGE sits at index 9 though it is bit 4.
     */
    public static final String[] LABELS = {
            "Build / place blocks", "Break blocks", "Open containers", "Other block use", "Animals",
            "Mounts (horses etc.)", "Other redstone", "Machines", "Trade / shops", "Manage players",
            "Furniture / beds / seats", "Crafting tables / furnaces", "Use buttons", "Use levers",
            "Use pressure plates", "Pick up dropped items", "Drop items", "Harvest crops",
            "Plant crops", "Boats / minecarts", "Open doors", "Open trapdoors"
    };

    public static final int[] BITS = {
            BUILD, BREAK, CONTAINERS, INTERACT, ANIMALS, MOUNTS, REDSTONE, MACHINES,
            TRADE, MANAGE, FURNITURE, CRAFTING, BUTTONS, LEVERS, PRESSURE_PLATES,
            PICKUP, DROP, HARVEST, PLANT, BOATS_MINECARTS, DOORS, TRAPDOORS
    };
}
