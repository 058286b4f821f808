/*
 * Declares crafting toggles inside a "crafting" config section: one master switch and one toggle
 * per economy block, each defaulting to true. Static initializers run in textual order, so the
 * push runs before every define and the pop runs before SPEC is built. economyBlockCraftingEnabled
 * checks the master switch first, then the block's own toggle. Values that are not loaded yet read
 * as true, and an unknown block id reads as false.
 */
package com.zalletec.rangeseconomy;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CraftingConfig {
    private CraftingConfig() {}
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    static {
        // Must run before the field initializers below so that every define lands under
        // "crafting".
        BUILDER.push("crafting");
    }
    public static final ModConfigSpec.BooleanValue ENABLE_ECONOMY_BLOCK_CRAFTING = BUILDER
            .comment("Allow Range's Economy blocks to be crafted.")
            .define("enableEconomyBlockCrafting", true);
    public static final ModConfigSpec.BooleanValue CRAFT_SHIPPING_CRATE = craftToggle("craftShippingCrate", "Shipping Crate");
    public static final ModConfigSpec.BooleanValue CRAFT_MARKET = craftToggle("craftMarket", "Building Market");
    public static final ModConfigSpec.BooleanValue CRAFT_SHOP_STALL = craftToggle("craftPlayerShop", "Player Shop Stall");
    public static final ModConfigSpec.BooleanValue CRAFT_AUCTION_HOUSE = craftToggle("craftAuctionHouse", "Auction House");
    public static final ModConfigSpec.BooleanValue CRAFT_BANK = craftToggle("craftBank", "Bank");
    public static final ModConfigSpec.BooleanValue CRAFT_ORE_MARKET = craftToggle("craftOreMarket", "Ore Market");
    public static final ModConfigSpec.BooleanValue CRAFT_EGG_MARKET = craftToggle("craftEggMarket", "Spawn Egg Market");
    public static final ModConfigSpec.BooleanValue CRAFT_BOOK_MARKET = craftToggle("craftBookMarket", "Enchanted Book Market");
    static {
        BUILDER.pop();
    }
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Called from field initializers, which works because BUILDER is declared and initialized
     * above them.
     */
    private static ModConfigSpec.BooleanValue craftToggle(String key, String displayName) {
        return BUILDER.comment("Allow crafting the " + displayName + ".").define(key, true);
    }
    /**
     * Returns the fallback when the config is not loaded yet.
     */
    private static boolean safeBoolean(ModConfigSpec.BooleanValue value, boolean fallback) {
        try { return value.get(); } catch (IllegalStateException configNotLoadedYet) { return fallback; }
    }

    public static boolean economyBlockCraftingEnabled(String block) {
        if (!safeBoolean(ENABLE_ECONOMY_BLOCK_CRAFTING, true)) return false;
        // Block ids are matched exactly; any id not listed returns false even when the master
        // switch is on.
        return switch (block) {
            case "shipping_crate" -> safeBoolean(CRAFT_SHIPPING_CRATE, true);
            case "market" -> safeBoolean(CRAFT_MARKET, true);
            case "shop_stall" -> safeBoolean(CRAFT_SHOP_STALL, true);
            case "auction_house" -> safeBoolean(CRAFT_AUCTION_HOUSE, true);
            case "bank" -> safeBoolean(CRAFT_BANK, true);
            case "ore_market" -> safeBoolean(CRAFT_ORE_MARKET, true);
            case "egg_market" -> safeBoolean(CRAFT_EGG_MARKET, true);
            case "book_market" -> safeBoolean(CRAFT_BOOK_MARKET, true);
            default -> false;
        };
    }
}
