/*
 * Defines the NeoForge config spec for market prices and turns it into prices for items and
 * enchanted books. The static block builds the sections in order, fills their defaults from the
 * private helper methods, and assigns every public config value before building SPEC. Item prices
 * are stored as "id=price" strings, and listPrice returns the first match in a list. The building,
 * ore and spawn egg resolvers add toggles, a check for the loaded rangesmining mod, and fallbacks
 * on top of listPrice. The public items and price methods walk the item registry and read the live
 * config on every call, and items leaves out anything priced 0 or less.
 */
package com.zalletec.rangeseconomy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class MarketPrices {
    /**
     * There are no instances; all state lives in the static config fields below.
     */
    private MarketPrices() {}

    /**
     * The static block and itemList share this builder, and each define call files its key under
     * the sections that push has opened, so the order of calls in the static block fixes the
     * config layout.
     */
    private static final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
    /**
     * The static block gives this value a range of 1 to Long.MAX_VALUE and a default of 10,000,
     * and walletLimit reads it.
     */
    public static final ModConfigSpec.LongValue LIMIT;

    /**
     * There are seven building lists, one for each entry of BUILDING_CATEGORIES, and each holds
     * "namespace:path=price" strings that validItemPrice checks.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BUILD_WOOD,
            BUILD_STONE, BUILD_SAND_CLAY, BUILD_QUARTZ_OCEAN, BUILD_TERRACOTTA, BUILD_CONCRETE, BUILD_OTHER;

    public static final ModConfigSpec.BooleanValue ORE_VANILLA, ORE_RANGES_MINING;
    /**
     * orePrice reads ORE_VANILLA_ITEMS only for minecraft ids and ORE_RANGES_MINING_ITEMS only
     * when the rangesmining mod is loaded, and it falls back to ORE_CUSTOM_ITEMS in both modes.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ORE_VANILLA_ITEMS,
            ORE_RANGES_MINING_ITEMS, ORE_CUSTOM_ITEMS;

    public static final ModConfigSpec.BooleanValue EGG_VANILLA;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EGG_CUSTOM_ITEMS;

    /**
     * Entries take the form "enchantment_id#level=price", but this list's validator only checks
     * that each element is a String, so enchantmentPrice has to cope with malformed lines itself.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENCHANTMENTS;

    /**
     * It is built last in the static block, once every value above has been defined.
     */
    public static final ModConfigSpec SPEC;

    /**
     * These display names are listed in lookup order, and categoryList maps each one to its list.
     * buildingCategory and buildingPrice stop at the first category that lists an id, so an id
     * listed in both Wood and Other resolves to Wood.
     */
    public static final List<String> BUILDING_CATEGORIES = List.of(
            "Wood", "Stone & Rock", "Sand & Clay", "Quartz & Ocean",
              "Terracotta", "Concrete", "Other");

    // Must be initialized before the static block, which uses it for the color defaults.
    private static final List<String> COLORS = List.of(
            "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    static {
        // Each push is paired with a pop, so maxCarriedMoney lands in the general section and the
        // next push starts a sibling section rather than a nested one.
        builder.push("general");
        LIMIT = builder.comment("Maximum money a player can carry outside the bank.")
                .defineInRange("maxCarriedMoney", 10_000L, 1L, Long.MAX_VALUE);
        builder.pop();

        builder.push("buildingMarket");
        builder.comment("Building Market prices. Format: modid:item=price. Use 0 to disable an item.");
        BUILD_WOOD = itemList("wood", woodDefaults());
        BUILD_STONE = itemList("stoneAndRock", stoneDefaults());
        BUILD_SAND_CLAY = itemList("sandAndClay", sandClayDefaults());
        BUILD_QUARTZ_OCEAN = itemList("quartzAndOcean", quartzOceanDefaults());
        // colorDefaults expands to sixteen entries at 18 each, such as
        // minecraft:white_terracotta=18 and minecraft:light_blue_terracotta=18.
        BUILD_TERRACOTTA = itemList("terracotta", colorDefaults("terracotta", 18));
        BUILD_CONCRETE = itemList("concrete", colorDefaults("concrete", 18));
        BUILD_OTHER = itemList("other", otherDefaults());
        builder.pop();

        builder.push("oreMarket");
        ORE_VANILLA = builder.comment("Show vanilla items in the Ore Market.")
                .define("enableVanillaItems", true);
        ORE_RANGES_MINING = builder.comment("Show Range's Mining items in the Ore Market.")
                .define("enableRangesMiningItems", true);
        ORE_VANILLA_ITEMS = itemList("vanillaItems", vanillaOreDefaults());
        ORE_RANGES_MINING_ITEMS = itemList("rangesMiningItems", rangesMiningOreDefaults());
        // This list and the spawn egg list both use the key customItems, and the enclosing
        // sections keep them apart as oreMarket.customItems and spawnEggMarket.customItems.
        ORE_CUSTOM_ITEMS = itemList("customItems", List.of());
        builder.pop();

        builder.push("spawnEggMarket");
        EGG_VANILLA = builder.comment("Show vanilla spawn eggs in the Spawn Egg Market.")
                .define("enableVanillaSpawnEggs", true);
        EGG_CUSTOM_ITEMS = itemList("customItems", List.of());
        builder.pop();

        builder.push("enchantmentBookMarket");
        ENCHANTMENTS = builder.comment("Enchanted Book prices. Format: enchantment_id#level=price. Use 0 to disable a level.")
                .defineListAllowEmpty("prices", List.of(
                        "minecraft:mending#1=100000",
                        "minecraft:fortune#3=75000",
                        "minecraft:silk_touch#1=50000",
                        "minecraft:infinity#1=50000",
                        "minecraft:looting#3=60000",
                        "minecraft:unbreaking#3=40000"), () -> "", value -> value instanceof String);
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Defines one item-price list under the current section, where every element must pass
     * validItemPrice and an empty list is allowed.
     */
    private static ModConfigSpec.ConfigValue<List<? extends String>> itemList(String key, List<String> defaults) {
        return builder.comment("Format: modid:item=price.")
                .defineListAllowEmpty(key, defaults, () -> "", MarketPrices::validItemPrice);
    }

    /**
     * Accepts "id=price" when the text before the last '=' parses as a ResourceLocation and the
     * text after it is a non-negative long. "minecraft:stone=8" passes, "=8" fails because eq is
     * 0, and "minecraft:stone=" fails because '=' is the last character. A non-String, or an entry
     * with no '=' (so eq is -1), also fails.
     */
    private static boolean validItemPrice(Object value) {
        if (!(value instanceof String s)) return false;
        int eq = s.lastIndexOf('=');
        if (eq <= 0 || eq == s.length() - 1) return false;
        if (ResourceLocation.tryParse(s.substring(0, eq)) == null) return false;
        try {
            // Text that is non-numeric or too large for a long throws and is rejected below. A
            // price of 0 passes here, and items later leaves such an entry out.
            return Long.parseLong(s.substring(eq + 1)) >= 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Every default goes through this one formatter, so defaults have the exact "id=price" shape
     * that listPrice searches for.
     */
    private static String priceEntry(String id, long price) {
        return id + "=" + price;
    }

    /**
     * Eight overworld families give five entries each, with planks at 6 and the four log and wood
     * forms at 12. Four bamboo entries follow, then five each for crimson and warped, for 54
     * entries in all, and List.copyOf makes the result unmodifiable.
     */
    private static List<String> woodDefaults() {
        ArrayList<String> out = new ArrayList<>();
        for (String family : List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry")) {
            out.add(priceEntry("minecraft:" + family + "_planks", 6));
            out.add(priceEntry("minecraft:" + family + "_log", 12));
            out.add(priceEntry("minecraft:stripped_" + family + "_log", 12));
            out.add(priceEntry("minecraft:" + family + "_wood", 12));
            out.add(priceEntry("minecraft:stripped_" + family + "_wood", 12));
        }
        out.add(priceEntry("minecraft:bamboo_planks", 6));
        out.add(priceEntry("minecraft:bamboo_mosaic", 7));
        out.add(priceEntry("minecraft:bamboo_block", 12));
        out.add(priceEntry("minecraft:stripped_bamboo_block", 12));
        for (String family : List.of("crimson", "warped")) {
            out.add(priceEntry("minecraft:" + family + "_planks", 6));
            out.add(priceEntry("minecraft:" + family + "_stem", 12));
            out.add(priceEntry("minecraft:stripped_" + family + "_stem", 12));
            out.add(priceEntry("minecraft:" + family + "_hyphae", 12));
            out.add(priceEntry("minecraft:stripped_" + family + "_hyphae", 12));
        }
        return List.copyOf(out);
    }

    private static List<String> stoneDefaults() {
        String[] stones = {"cobblestone", "mossy_cobblestone", "stone", "smooth_stone", "stone_bricks", "mossy_stone_bricks",
        "granite", "polished_granite", "diorite", "polished_diorite", "andesite", "polished_andesite",
        "deepslate", "cobbled_deepslate", "polished_deepslate", "deepslate_bricks", "deepslate_tiles",
        "tuff", "polished_tuff", "tuff_bricks", "blackstone", "polished_blackstone", "polished_blackstone_bricks",
        "basalt", "smooth_basalt", "polished_basalt"};
        ArrayList<String> out = new ArrayList<>();
        for (String name : stones) {
            // The keyword test is by substring, so "polished_granite", "stone_bricks" and
            // "deepslate_tiles" get 14, while "stone", "granite" and "basalt" get 8.
            // "polished_blackstone_bricks" matches two keywords but still gets 14.
            out.add(priceEntry("minecraft:" + name, name.contains("polished") || name.contains("bricks") || name.contains("tiles") ? 14 : 8));
        }
        return List.copyOf(out);
    }

    private static List<String> sandClayDefaults() {
        return List.of(
                priceEntry("minecraft:sand", 4),
                priceEntry("minecraft:red_sand", 5),
                priceEntry("minecraft:clay", 10),
                priceEntry("minecraft:sandstone", 8),
                priceEntry("minecraft:smooth_sandstone", 10),
                priceEntry("minecraft:cut_sandstone", 10),
                priceEntry("minecraft:chiseled_sandstone", 12),
                priceEntry("minecraft:red_sandstone", 9),
                priceEntry("minecraft:smooth_red_sandstone", 11),
                priceEntry("minecraft:cut_red_sandstone", 11),
                priceEntry("minecraft:chiseled_red_sandstone", 13),
                priceEntry("minecraft:bricks", 15),
                priceEntry("minecraft:mud", 5),
                priceEntry("minecraft:packed_mud", 8),
                priceEntry("minecraft:mud_bricks", 12));
    }

    private static List<String> quartzOceanDefaults() {
        return List.of(
                priceEntry("minecraft:quartz_block", 35),
                priceEntry("minecraft:smooth_quartz", 38),
                priceEntry("minecraft:chiseled_quartz_block", 40),
                priceEntry("minecraft:quartz_bricks", 40),
                priceEntry("minecraft:quartz_pillar", 38),
                priceEntry("minecraft:prismarine", 24),
                priceEntry("minecraft:prismarine_bricks", 30),
                priceEntry("minecraft:dark_prismarine", 32),
                priceEntry("minecraft:purpur_block", 28),
                priceEntry("minecraft:purpur_pillar", 30));
    }

    /**
     * Builds one minecraft:<color>_<suffix> entry at the same price for each of the sixteen
     * COLORS, in the order that COLORS lists them.
     */
    private static List<String> colorDefaults(String suffix, long price) {
        ArrayList<String> out = new ArrayList<>();
        for (String color : COLORS) out.add(priceEntry("minecraft:" + color + "_" + suffix, price));
        return List.copyOf(out);
    }

    private static List<String> otherDefaults() {
        return List.of(
                priceEntry("minecraft:glass", 12),
                priceEntry("minecraft:tinted_glass", 20),
                priceEntry("minecraft:obsidian", 30),
                priceEntry("minecraft:crying_obsidian", 45),
                priceEntry("minecraft:glowstone", 24),
                priceEntry("minecraft:sea_lantern", 35),
                priceEntry("minecraft:end_stone", 10),
                priceEntry("minecraft:end_stone_bricks", 14),
                priceEntry("minecraft:netherrack", 4),
                priceEntry("minecraft:nether_bricks", 12),
                priceEntry("minecraft:red_nether_bricks", 14),
                priceEntry("minecraft:calcite", 10),
                priceEntry("minecraft:dripstone_block", 9));
    }

    private static List<String> vanillaOreDefaults() {
        return List.of(
                priceEntry("minecraft:coal", 25),
                priceEntry("minecraft:charcoal", 25),
                priceEntry("minecraft:raw_copper", 30),
                priceEntry("minecraft:raw_iron", 60),
                priceEntry("minecraft:raw_gold", 120),
                priceEntry("minecraft:copper_ingot", 45),
                priceEntry("minecraft:iron_ingot", 85),
                priceEntry("minecraft:gold_ingot", 160),
                priceEntry("minecraft:iron_nugget", 10),
                priceEntry("minecraft:gold_nugget", 20),
                priceEntry("minecraft:diamond", 500),
                priceEntry("minecraft:emerald", 500),
                priceEntry("minecraft:redstone", 20),
                priceEntry("minecraft:lapis_lazuli", 25),
                priceEntry("minecraft:quartz", 35),
                priceEntry("minecraft:amethyst_shard", 45),
                priceEntry("minecraft:netherite_scrap", 1200),
                priceEntry("minecraft:netherite_ingot", 5000),
                priceEntry("minecraft:ancient_debris", 2500),
                priceEntry("minecraft:coal_ore", 30),
                priceEntry("minecraft:deepslate_coal_ore", 35),
                priceEntry("minecraft:iron_ore", 70),
                priceEntry("minecraft:deepslate_iron_ore", 80),
                priceEntry("minecraft:copper_ore", 40),
                priceEntry("minecraft:deepslate_copper_ore", 45),
                priceEntry("minecraft:gold_ore", 140),
                priceEntry("minecraft:deepslate_gold_ore", 155),
                priceEntry("minecraft:redstone_ore", 30),
                priceEntry("minecraft:deepslate_redstone_ore", 35),
                priceEntry("minecraft:lapis_ore", 35),
                priceEntry("minecraft:deepslate_lapis_ore", 40),
                priceEntry("minecraft:diamond_ore", 650),
                priceEntry("minecraft:deepslate_diamond_ore", 700),
                priceEntry("minecraft:emerald_ore", 650),
                priceEntry("minecraft:deepslate_emerald_ore", 700),
                priceEntry("minecraft:nether_gold_ore", 70),
                priceEntry("minecraft:nether_quartz_ore", 45));
    }

    /**
     * The method starts with nine fixed minecraft entries and then derives rangesmining ids from
     * each base ingot price. LinkedHashMap keeps the insertion order, so the default list always
     * comes out in the same order.
     */
    private static List<String> rangesMiningOreDefaults() {
        ArrayList<String> out = new ArrayList<>();
        out.add(priceEntry("minecraft:raw_copper", 30));
        out.add(priceEntry("minecraft:copper_ingot", 45));
        out.add(priceEntry("minecraft:raw_iron", 60));
        out.add(priceEntry("minecraft:iron_ingot", 85));
        out.add(priceEntry("minecraft:raw_gold", 120));
        out.add(priceEntry("minecraft:gold_ingot", 160));
        out.add(priceEntry("minecraft:coal", 25));
        out.add(priceEntry("minecraft:lapis_lazuli", 25));
        out.add(priceEntry("minecraft:redstone", 20));
        Map<String, Long> base = new LinkedHashMap<>();
        base.put("copper", 45L);
        base.put("tin", 80L);
        base.put("gold", 160L);
        base.put("iron", 85L);
        base.put("silver", 150L);
        base.put("lead", 110L);
        base.put("platinum", 260L);
        base.put("cobalt", 320L);
        base.put("mithril", 500L);
        base.put("adamantine", 850L);
        base.put("quartz", 35L);
        for (var entry : base.entrySet()) {
            String name = entry.getKey();
            long ingot = entry.getValue();
            // Copper, gold, iron and quartz get only ore and deepslate ore entries here. The other
            // seven also get a raw entry at three quarters of the ingot price plus the ingot entry
            // itself, so tin at 80 gives raw_tin 60 and tin_ingot 80.
            if (!Set.of("copper", "gold", "iron", "quartz").contains(name)) {
                out.add(priceEntry("rangesmining:raw_" + name, Math.max(1, ingot * 3 / 4)));
                out.add(priceEntry("rangesmining:" + name + "_ingot", ingot));
            }
            // Integer division truncates, so tin gives an ore price of 64 and a deepslate ore
            // price of 72, while quartz at 35 gives 28 and 31, since 31.5 is truncated. Math.max
            // keeps a derived price at 1 or more if a base were small enough to truncate to 0.
            out.add(priceEntry("rangesmining:" + name + "_ore", Math.max(1, ingot * 4 / 5)));
            out.add(priceEntry("rangesmining:deepslate_" + name + "_ore", Math.max(1, ingot * 9 / 10)));
        }
        return List.copyOf(out);
    }

    /**
     * Looks up key, written as "id#level", by exact match against the text before the last '=' in
     * each ENCHANTMENTS line, and the first matching line wins. A configured price that is not
     * positive, or that cannot be parsed, gives 0. Only when no line matches does the method fall
     * back to the built-in formula, which is the only place level is used.
     */
    public static long enchantmentPrice(String key, int level) {
        for (String entry : ENCHANTMENTS.get()) {
            int eq = entry.lastIndexOf('=');
            if (eq > 0 && entry.substring(0, eq).equals(key)) {
                try {
                    long configured = Long.parseLong(entry.substring(eq + 1));
                    if (configured <= 0) return 0;
                    // These specific configured values are replaced by the current defaults.
                    if (key.equals("minecraft:mending#1") && configured == 10_000) return 100_000;
                    if (key.equals("minecraft:fortune#3") && configured == 5_000) return 75_000;
                    return configured;
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        // id drops the "#level" suffix, so "minecraft:fortune#3" switches on "minecraft:fortune",
        // and a key with no '#' is used whole.
        int split = key.indexOf('#');
        String id = split >= 0 ? key.substring(0, split) : key;
        // Level is cast to long before squaring, so a large level cannot overflow int. Level 3
        // gives 45,000, and level 0 gives 5,000 because Math.max raises the zero product to 1.
        long base = 5_000L * Math.max(1, (long) level * level);
        return switch (id) {
            case "minecraft:mending" -> 100_000;
            case "minecraft:infinity", "minecraft:silk_touch" -> 50_000;
            // Fortune 3 gives max(45,000, 75,000) = 75,000, and looting 5 gives max(125,000,
            // 125,000) = 125,000.
            case "minecraft:fortune", "minecraft:looting" -> Math.max(base, 25_000L * level);
            // Sharpness 5 gives max(125,000, 37,500) = 125,000, while unbreaking 1 gives
            // max(5,000, 7,500) = 7,500. Any id not named here uses base alone, so level 2 of it
            // costs 20,000.
            case "minecraft:unbreaking", "minecraft:efficiency", "minecraft:protection", "minecraft:sharpness", "minecraft:power" -> Math.max(base, 7_500L * level);
            default -> base;
        };
    }

    /**
     * Reads the live config value, which defaults to 10,000 and is kept at 1 or more by its range.
     */
    public static long walletLimit() { return LIMIT.get(); }

    /**
     * Returns the price from the first line that starts with "id=", -1 when no line matches, or 0
     * when the text after '=' is not a long. The trailing '=' in the prefix keeps minecraft:stone
     * from matching minecraft:stone_bricks=14. A listed price of 0 comes back as 0, which callers
     * treat differently from the -1 of an absent id.
     */
    private static long listPrice(List<? extends String> list, ResourceLocation id) {
        String prefix = id + "=";
        for (String line : list) {
            if (line.startsWith(prefix)) {
                try {
                    return Long.parseLong(line.substring(prefix.length()));
                } catch (NumberFormatException ignored) {
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Returns true even for an item priced 0, so a disabled item still counts as belonging to its
     * category.
     */
    private static boolean listed(List<? extends String> list, ResourceLocation id) {
        return listPrice(list, id) >= 0;
    }

    /**
     * Any name that is not matched, including "Other" itself, falls through to BUILD_OTHER.
     */
    private static List<? extends String> categoryList(String category) {
        return switch (category) {
            case "Wood" -> BUILD_WOOD.get();
            case "Stone & Rock" -> BUILD_STONE.get();
            case "Sand & Clay" -> BUILD_SAND_CLAY.get();
            case "Quartz & Ocean" -> BUILD_QUARTZ_OCEAN.get();
            case "Terracotta" -> BUILD_TERRACOTTA.get();
            case "Concrete" -> BUILD_CONCRETE.get();
            default -> BUILD_OTHER.get();
        };
    }

    /**
     * Returns the first category, in BUILDING_CATEGORIES order, whose list holds id, and an id
     * that no list holds also gets "Other".
     */
    public static String buildingCategory(ResourceLocation id) {
        for (String category : BUILDING_CATEGORIES) {
            if (listed(categoryList(category), id)) return category;
        }
        return "Other";
    }

    /**
     * The first category that lists the id wins even if its price is 0, so a 0 in Wood hides a
     * positive price for the same id in Other. An id that no category lists gets 0.
     */
    private static long buildingPrice(ResourceLocation id) {
        for (String category : BUILDING_CATEGORIES) {
            long p = listPrice(categoryList(category), id);
            if (p >= 0) return p;
        }
        return 0;
    }

    private static long orePrice(ResourceLocation id) {
        // The rangesmining list applies only when its toggle is on and the mod is loaded, and
        // otherwise the vanilla path below runs.
        boolean rangesMode = ORE_RANGES_MINING.get() && ModList.get().isLoaded("rangesmining");
        // In this mode the vanilla list is skipped even for minecraft ids, so a minecraft item is
        // priced only if the rangesmining list or the custom list names it.
        if (rangesMode) {
            long p = listPrice(ORE_RANGES_MINING_ITEMS.get(), id);
            if (p >= 0) return p;
            long custom = listPrice(ORE_CUSTOM_ITEMS.get(), id);
            return custom >= 0 ? custom : 0;
        }
        if (id.getNamespace().equals("minecraft") && ORE_VANILLA.get()) {
            long p = listPrice(ORE_VANILLA_ITEMS.get(), id);
            if (p >= 0) return p;
        }
        // The custom list is the last resort on both paths, and an item absent from it gets 0.
        long custom = listPrice(ORE_CUSTOM_ITEMS.get(), id);
        return custom >= 0 ? custom : 0;
    }

    /**
     * A custom entry wins outright, before any toggle, namespace or type check, so it can price
     * any item, although items("Spawn Egg") still drops anything that is not a SpawnEggItem.
     */
    private static long eggPrice(Item item, ResourceLocation id) {
        long custom = listPrice(EGG_CUSTOM_ITEMS.get(), id);
        if (custom >= 0) return custom;
        // Without a custom entry, only minecraft SpawnEggItems get a price, and only while
        // EGG_VANILLA is on.
        if (!EGG_VANILLA.get() || !id.getNamespace().equals("minecraft") || !(item instanceof SpawnEggItem)) return 0;
        String path = id.getPath();
        // These are substring tests checked in this order, so "wither_skeleton_spawn_egg" gets
        // 10,000. Pig is a prefix test, so the piglins' eggs are not priced as the farm animal.
        if (path.contains("warden") || path.contains("wither")) return 10000;
        // For example, cow_spawn_egg and chicken_spawn_egg get 350, while mooshroom_spawn_egg and
        // zombie_spawn_egg contain none of the tested words and get 1,200.
        if (path.contains("cow") || path.contains("sheep") || path.startsWith("pig_") || path.contains("chicken")) return 350;
        return 1200;
    }

    /**
     * Lists every registry item with a positive price for type, sorted by its full id string, so
     * every minecraft id comes before every rangesmining id. A Building item must also be a
     * BlockItem and a Spawn Egg item a SpawnEggItem, and any other type string yields an empty
     * list because price returns 0.
     */
    public static List<Item> items(String type) {
        ArrayList<Item> result = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id != null && item != Items.AIR) {
                long p = price(type, item);
                // The price is computed before the type filters, so every registry item is priced
                // once per call, and each pricing rescans the config lists.
                if (p <= 0) continue;
                if (type.equals("Building") && !(item instanceof BlockItem)) continue;
                if (type.equals("Spawn Egg") && !(item instanceof SpawnEggItem)) continue;
                result.add(item);
            }
        }
        result.sort(Comparator.comparing(i -> BuiltInRegistries.ITEM.getKey(i).toString()));
        return result;
    }

    /**
     * Type strings are matched exactly, and both unknown types and items with no registry key give
     * 0.
     */
    public static long price(String type, Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return 0;
        return switch (type) {
            case "Building" -> buildingPrice(id);
            case "Ore" -> orePrice(id);
            case "Spawn Egg" -> eggPrice(item, id);
            default -> 0;
        };
    }

    /**
     * Tries the markets in a fixed order and returns the first positive price, so an item listed
     * in both a building list and an ore list takes its building price. It returns 0 when no
     * market sells the item.
     */
    public static long price(Item item) {
        for (String t : List.of("Building", "Ore", "Spawn Egg")) {
            long p = price(t, item);
            if (p > 0) return p;
        }
        return 0;
    }
}
