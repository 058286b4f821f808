// Stand-in for Minecraft's net.minecraft.world.item.Items, written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.server.Bootstrap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla items, registered into BuiltInRegistries.ITEM from host/items.txt
 * ("id max_stack_size [item]"): *_spawn_egg ids become SpawnEggItem, bucket and *_bucket (but milk)
 * BucketItem, ids that are blocks BlockItem (unless marked "item"), the rest plain items.
 */
public final class Items {
    static { registerAll(); }

    public static final Item AIR = get("air");
    public static final Item ARROW = get("arrow");
    public static final Item BARRIER = get("barrier");
    public static final Item BOOK = get("book");
    public static final Item CHEST = get("chest");
    public static final Item EMERALD = get("emerald");
    public static final Item EMERALD_BLOCK = get("emerald_block");
    public static final Item ENCHANTED_BOOK = get("enchanted_book");
    public static final Item GOLD_BLOCK = get("gold_block");
    public static final Item GOLD_INGOT = get("gold_ingot");
    public static final Item LIME_DYE = get("lime_dye");
    public static final Item PAPER = get("paper");
    public static final Item REDSTONE = get("redstone");

    private Items() {}

    private static Item get(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalStateException("host/items.txt lacks " + id);
        return BuiltInRegistries.ITEM.get(id);
    }

    private static void registerAll() {
        // Blocks first, so that block ids get BlockItems.
        try {
            Class.forName("net.minecraft.world.level.block.Blocks", true, Items.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (String[] parts : Bootstrap.hostData("items.txt")) {
            ResourceLocation id = ResourceLocation.parse(parts[0]);
            int max = parts.length > 1 ? Integer.parseInt(parts[1]) : 64;
            boolean plain = parts.length > 2 && parts[2].equals("item");
            if (!BuiltInRegistries.ITEM.containsKey(id)) BuiltInRegistries.ITEM.register(id, create(id, max, plain));
        }
    }

    /** Host: registers the items host/mod_items.txt lists for another mod (by namespace), as that mod would. */
    public static void registerModItems(String modId) {
        for (String[] parts : Bootstrap.hostData("mod_items.txt")) {
            ResourceLocation id = ResourceLocation.parse(parts[0]);
            if (id.getNamespace().equals(modId) && !BuiltInRegistries.ITEM.containsKey(id))
                BuiltInRegistries.ITEM.register(id, new Item(parts.length > 1 ? Integer.parseInt(parts[1]) : 64));
        }
    }

    private static Item create(ResourceLocation id, int max, boolean plain) {
        String path = id.getPath();
        if (path.endsWith("_spawn_egg")) return new SpawnEggItem();
        if (path.equals("bucket") || (path.endsWith("_bucket") && !path.equals("milk_bucket"))) return new BucketItem(max);
        if (!plain && !path.equals("air") && BuiltInRegistries.BLOCK.containsKey(id)) return new BlockItem(BuiltInRegistries.BLOCK.get(id), max);
        return new Item(max);
    }
}
