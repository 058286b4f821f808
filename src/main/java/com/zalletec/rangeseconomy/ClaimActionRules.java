/*
 * Picks a ClaimPermission flag value for placing, breaking or using a block. Placement and
 * breaking only ask crop() and choose between two flags each. Interaction walks an ordered chain
 * of tests and returns the first that matches, consulting the block entity only near the end. The
 * tests mix vanilla class checks, block tags and substrings of the block's description id, so a
 * modded block that extends none of the listed classes can still be classified by its name.
 */
package com.zalletec.rangeseconomy;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CartographyTableBlock;
import net.minecraft.world.level.block.CaveVinesBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.SmithingTableBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TorchflowerCropBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Classifies block actions into claim permission flags; unknown blocks yield no flag. */
public final class ClaimActionRules {
    private ClaimActionRules() {}

    /**
     * True when the state is in the crops tag, the block extends one of the listed plant classes,
     * or its description id contains "crop" or ends with "_plant"; e.g. an id
     * "block.mod.tomato_crop" counts through its name alone.
     */
    public static boolean crop(BlockState state) {
        Block block = state.getBlock();
        return state.is(BlockTags.CROPS)
                || block instanceof CropBlock
                || block instanceof StemBlock
                || block instanceof NetherWartBlock
                || block instanceof CocoaBlock
                || block instanceof SweetBerryBushBlock
                || block instanceof PitcherCropBlock
                || block instanceof TorchflowerCropBlock
                || block instanceof SugarCaneBlock
                || block instanceof CaveVinesBlock
                || block.getDescriptionId().contains("crop")
                || block.getDescriptionId().endsWith("_plant");
    }

    /**
     * Crops use placement flag PLANT; every other block uses BUILD.
     */
    public static int placement(BlockState state) { return crop(state) ? ClaimPermission.PLANT : ClaimPermission.BUILD; }

    /**
     * Crops use breaking flag HARVEST, the same value that interaction returns for crops; every
     * other block uses BREAK.
     */
    public static int breaking(BlockState state) { return crop(state) ? ClaimPermission.HARVEST : ClaimPermission.BREAK; }

    /**
     * String.matches must match the whole id, hence the leading and trailing ".*"; e.g.
     * "block.mod.oak_chair" matches by "chair" and "block.mod.oak_side_table" by its "_table"
     * ending.
     */
    public static boolean furnitureName(BlockState state) {
        String id = state.getBlock().getDescriptionId();
        return id.matches(".*(chair|sofa|couch|stool|bench|seat|armchair|recliner|bed|furniture).*")
                || id.endsWith("_table") || id.endsWith("_desk");
    }

    /**
     * Tests run top to bottom and the first match wins, so a block fitting several categories gets
     * the earliest flag; a crop, for example, never reaches the container test.
     */
    public static int interaction(Level level, BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        String id = block.getDescriptionId();
        if (block instanceof TrapDoorBlock || state.is(BlockTags.TRAPDOORS) || id.endsWith("_trapdoor")) return ClaimPermission.TRAPDOORS;
        if (block instanceof DoorBlock || state.is(BlockTags.DOORS) || id.endsWith("_door")) return ClaimPermission.DOORS;
        if (block instanceof ButtonBlock || state.is(BlockTags.BUTTONS) || id.endsWith("_button")) return ClaimPermission.BUTTONS;
        // Levers have no tag test here, only the class and the "_lever" name ending.
        if (block instanceof LeverBlock || id.endsWith("_lever")) return ClaimPermission.LEVERS;
        if (block instanceof BasePressurePlateBlock || state.is(BlockTags.PRESSURE_PLATES) || id.endsWith("_pressure_plate")) return ClaimPermission.PRESSURE_PLATES;
        // Workstations map to CRAFTING before the container test, so furnaces and brewing stands,
        // whose block entities hold inventories, still get CRAFTING rather than CONTAINERS.
        if (block instanceof CraftingTableBlock || block instanceof AbstractFurnaceBlock || block instanceof SmithingTableBlock
                || block instanceof StonecutterBlock || block instanceof CartographyTableBlock || block instanceof LoomBlock
                || block instanceof GrindstoneBlock || block instanceof EnchantingTableBlock || block instanceof AnvilBlock
                || block instanceof BrewingStandBlock || id.contains("crafting_table") || id.contains("furnace")) return ClaimPermission.CRAFTING;
        // This must come after the crafting test: ids such as "block.minecraft.crafting_table" and
        // "block.minecraft.smithing_table" end with "_table" and would otherwise be treated as
        // FURNITURE.
        if (block instanceof BedBlock || state.is(BlockTags.BEDS) || furnitureName(state)) return ClaimPermission.FURNITURE;
        if (crop(state)) return ClaimPermission.HARVEST;
        // The only place level and pos are used; every earlier branch decides from the state
        // alone.
        BlockEntity entity = level.getBlockEntity(pos);
        // Containers are tested before the machine names, so a machine with an inventory gets
        // CONTAINERS instead of MACHINES.
        if (entity instanceof Container) return ClaimPermission.CONTAINERS;
        // Reached only by blocks with no block entity or with one that is not a Container.
        if (id.contains("machine") || id.contains("crusher") || id.contains("generator")) return ClaimPermission.MACHINES;
        // Any other block entity gets INTERACT. A plain block gets 0, meaning no flag.
        return entity != null ? ClaimPermission.INTERACT : 0;
    }
}
