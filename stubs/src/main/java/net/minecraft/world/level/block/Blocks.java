// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.server.Bootstrap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks (REGISTERED counts them), registered into BuiltInRegistries.BLOCK from host/blocks.txt when this class initialises. */
public final class Blocks {
    /**
     * Unlike Minecraft's Blocks, which builds each block in code, this stub makes every block by
     * reflection from the rows of host/blocks.txt. This runs when the class initialises, before
     * the fields below, which only look blocks up.
     */
    private static final int REGISTERED = registerAll();

    public static final Block AIR = get("air");
    public static final Block STONE = get("stone");
    public static final Block BEDROCK = get("bedrock");
    public static final Block GRASS_BLOCK = get("grass_block");
    public static final Block FARMLAND = get("farmland");
    public static final Block COBBLESTONE = get("cobblestone");
    public static final Block FIRE = get("fire");
    public static final Block CHEST = get("chest");
    public static final Block FURNACE = get("furnace");
    public static final Block CRAFTING_TABLE = get("crafting_table");
    public static final Block OAK_DOOR = get("oak_door");
    public static final Block OAK_TRAPDOOR = get("oak_trapdoor");
    public static final Block STONE_BUTTON = get("stone_button");
    public static final Block LEVER = get("lever");
    public static final Block STONE_PRESSURE_PLATE = get("stone_pressure_plate");
    public static final Block RED_BED = get("red_bed");
    public static final Block WHEAT = get("wheat");

    private Blocks() {}

    private static Block get(String path) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(path));
        // A path missing from that file throws here, so class initialisation fails.
        if (block == null) throw new IllegalStateException("host/blocks.txt has no minecraft:" + path);
        return block;
    }

    private static int registerAll() {
        int count = 0;
        try {
            for (String[] parts : Bootstrap.hostData("blocks.txt")) {
                BlockBehaviour.Properties properties = BlockBehaviour.Properties.of();
                for (int i = 2; i < parts.length; i++) apply(properties, parts[i]);
                Block block = (Block) Class.forName(Blocks.class.getPackageName() + "." + parts[1])
                        .getConstructor(BlockBehaviour.Properties.class).newInstance(properties);
                BuiltInRegistries.BLOCK.register(ResourceLocation.parse(parts[0]), block);
                count++;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load host/blocks.txt", e);
        }
        return count;
    }

    private static void apply(BlockBehaviour.Properties properties, String token) {
        int eq = token.indexOf('=');
        String key = eq < 0 ? token : token.substring(0, eq), value = eq < 0 ? "" : token.substring(eq + 1);
        switch (key) {
            case "air" -> properties.air();
            case "nocollision" -> properties.noCollission();
            case "flammable" -> properties.ignitedByLava();
            case "container" -> properties.container(Integer.parseInt(value));
            case "fluid" -> properties.liquid(Fluids.byName(value));
            case "map" -> properties.mapColor(MapColor.byName(value));
            case "strength" -> properties.strength(Float.parseFloat(value));
            default -> { for (String tag : token.split(",")) properties.tag(ResourceLocation.withDefaultNamespace(tag)); }
        }
    }
}
