/*
 * Builds a config spec with three price sources and works out a shipping price for each item from
 * them. The static block registers the sections in order and builds SPEC last. price looks an
 * item's registry id up in the custom list, then the vanilla list, then, when enabled, the catalog
 * for pamhc2 namespaces. It stops at the first hit and falls back to 0. Entries are id=price
 * strings that validEntry checks.
 */
package com.zalletec.rangeseconomy;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ShippingPrices {
    private ShippingPrices() {
    }

    /**
     * Shared by the static block and itemList, so itemList must only be called between a push and
     * its matching pop inside that block; each pair nests the definitions under its section, which
     * lets VANILLA and CUSTOM both use the key "items".
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<List<? extends String>> VANILLA;
    public static final ModConfigSpec.ConfigValue<String> PAMS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CUSTOM;

    public static final ModConfigSpec SPEC;

    static {
        BUILDER.push("vanillaShipping");
        VANILLA = itemList("items", vanillaDefaults(), "Shipping prices. Format: modid:item=price.");
        BUILDER.pop();
        BUILDER.push("pamsHarvestCraft2");
        // The validator accepts auto, true or false in any letter case; pamsEnabled lowercases
        // again, so "TRUE" behaves like "true".
        PAMS = BUILDER
                .comment("Enable Pam's HarvestCraft 2 shipping prices: auto, true, or false.")
                .define("enabled", "auto", value -> value instanceof String s
                        && List.of("auto", "true", "false").contains(s.toLowerCase(Locale.ROOT)));
        BUILDER.pop();
        BUILDER.push("customShipping");
        CUSTOM = itemList("items", List.of(), "Extra shipping prices. Format: modid:item=price.");
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    private static ModConfigSpec.ConfigValue<List<? extends String>> itemList(String key, List<String> defaults,
                                                                              String comment) {
        return BUILDER.comment(comment)
                .defineListAllowEmpty(key, defaults, () -> "", ShippingPrices::validEntry);
    }

    private static boolean validEntry(Object value) {
        if (!(value instanceof String s)) return false;
        // The last '=' splits id from price, e.g. "minecraft:wheat=2" gives index 15, id
        // "minecraft:wheat" and price "2"; a leading '=' or a missing one fails the > 0 test.
        int equals = s.lastIndexOf('=');
        return equals > 0
                && ResourceLocation.tryParse(s.substring(0, equals)) != null
                && validPrice(s.substring(equals + 1));
    }

    private static boolean validPrice(String text) {
        try {
            // Rejects negatives and text that is not a whole number within long range, such as
            // "-3" or "2.5"; "0" passes.
            return Long.parseLong(text) >= 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static List<String> vanillaDefaults() {
        return List.of(
                "minecraft:wheat=2", "minecraft:bread=8", "minecraft:carrot=2", "minecraft:potato=2",
                "minecraft:baked_potato=3", "minecraft:beetroot=2", "minecraft:melon_slice=1",
                "minecraft:pumpkin=5", "minecraft:apple=3", "minecraft:sweet_berries=1",
                "minecraft:glow_berries=2", "minecraft:cookie=3", "minecraft:pumpkin_pie=12",
                "minecraft:beef=4", "minecraft:cooked_beef=6", "minecraft:porkchop=4",
                "minecraft:cooked_porkchop=6", "minecraft:chicken=3", "minecraft:cooked_chicken=5",
                "minecraft:mutton=4", "minecraft:cooked_mutton=6", "minecraft:rabbit=4",
                "minecraft:cooked_rabbit=6", "minecraft:cod=4", "minecraft:cooked_cod=6",
                "minecraft:salmon=5", "minecraft:cooked_salmon=7", "minecraft:tropical_fish=5",
                "minecraft:pufferfish=5", "minecraft:coal=4", "minecraft:raw_copper=5",
                "minecraft:raw_iron=10", "minecraft:raw_gold=20", "minecraft:iron_ingot=13",
                "minecraft:copper_ingot=7", "minecraft:gold_ingot=25", "minecraft:diamond=100",
                "minecraft:emerald=90", "minecraft:redstone=3", "minecraft:lapis_lazuli=4",
                "minecraft:quartz=6", "minecraft:ancient_debris=300", "minecraft:netherite_scrap=400",
                "minecraft:bone=2", "minecraft:string=2", "minecraft:rotten_flesh=1",
                "minecraft:gunpowder=5", "minecraft:spider_eye=3", "minecraft:ender_pearl=12",
                "minecraft:blaze_rod=15", "minecraft:slime_ball=6", "minecraft:leather=4",
                "minecraft:feather=1", "minecraft:rabbit_hide=3", "minecraft:rabbit_foot=8",
                "minecraft:prismarine_shard=4", "minecraft:prismarine_crystals=6", "minecraft:ghast_tear=35",
                "minecraft:magma_cream=9", "minecraft:phantom_membrane=10", "minecraft:shulker_shell=60",
                "minecraft:ink_sac=2", "minecraft:glow_ink_sac=4", "minecraft:beetroot_soup=9",
                "minecraft:mushroom_stew=9", "minecraft:rabbit_stew=14", "minecraft:suspicious_stew=10",
                "minecraft:dried_kelp=2", "minecraft:chorus_fruit=4", "minecraft:honey_bottle=7",
                "minecraft:golden_carrot=30", "minecraft:golden_apple=100", "minecraft:melon=6",
                "minecraft:nether_wart=3", "minecraft:cocoa_beans=3", "minecraft:sugar_cane=2",
                "minecraft:egg=3", "minecraft:milk_bucket=9"
        );
    }

    // Returns -1 when the list has no entry for the item.
    private static long listPrice(List<? extends String> list, ResourceLocation id) {
        // Matching on the id plus '=' keeps minecraft:melon from matching
        // "minecraft:melon_slice=1"; if an id appears twice, the first entry wins.
        String prefix = id + "=";
        for (String entry : list) {
            if (entry.startsWith(prefix)) {
                try {
                    return Long.parseLong(entry.substring(prefix.length()));
                } catch (NumberFormatException ignored) {
                    // A price that does not parse still counts as a hit with value 0, so price
                    // consults no later source.
                    return 0;
                }
            }
        }
        return -1;
    }

    public static boolean pamsEnabled() {
        String mode = PAMS.get().toLowerCase(Locale.ROOT);
        if (mode.equals("false")) return false;
        if (mode.equals("true")) return true;

        // In auto mode the catalog is used only when at least one of these four mod ids is loaded.
        return ModList.get().isLoaded("pamhc2crops")
                || ModList.get().isLoaded("pamhc2foodcore")
                || ModList.get().isLoaded("pamhc2foodextended")
                || ModList.get().isLoaded("pamhc2trees");
    }

    public static long price(ItemStack stack) {
        // An item with no registry key has no price.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return 0;

        // Custom entries are checked first so they override defaults: with "minecraft:wheat=5" in
        // CUSTOM, wheat ships for 5 instead of the vanilla 2.
        long custom = listPrice(CUSTOM.get(), id);
        if (custom >= 0) return custom;

        long vanilla = listPrice(VANILLA.get(), id);
        if (vanilla >= 0) return vanilla;

        // The catalog is only asked about ids whose namespace starts with pamhc2, and only while
        // pamsEnabled is true; everything else unlisted ships for 0.
        if (pamsEnabled() && id.getNamespace().startsWith("pamhc2")) {
            return PamsShippingCatalog.price(id);
        }
        return 0;
    }
}
