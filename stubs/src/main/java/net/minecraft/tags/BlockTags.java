// Stand-in for Minecraft's net.minecraft.tags.BlockTags, written from the mod's callers.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only eight of the game's many block tags are defined here.
 */
public final class BlockTags {
    public static final TagKey<Block> CROPS = create("crops");
    public static final TagKey<Block> TRAPDOORS = create("trapdoors");
    public static final TagKey<Block> DOORS = create("doors");
    public static final TagKey<Block> BUTTONS = create("buttons");
    public static final TagKey<Block> PRESSURE_PLATES = create("pressure_plates");
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> LEAVES = create("leaves");

    private BlockTags() {}

    private static TagKey<Block> create(String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(path));
    }
}
