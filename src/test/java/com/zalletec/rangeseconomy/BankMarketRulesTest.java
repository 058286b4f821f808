/*
 * Checks the rules under the bank, market and crate flows, mostly by setting config values in code
 * and calling static lookups, with some command and menu runs on a loader-booted server. Each test
 * that changes a shared value sets it back at its end, and the market-list test restores the world
 * file in a finally block, so test order does not matter. Boot deletes the Pam's price file so the
 * catalog rewrites its defaults, rather than using the tomato price that BankMarketJobsTest
 * writes.
 */
package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Loader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the bank, market and crate jobs rest on: sale times, price lookups, list validation, limits, orders, crafting switches. */
class BankMarketRulesTest {
    static Loader loader;

    @BeforeAll
    static void boot() throws IOException {
        Files.deleteIfExists(Path.of("config/rangeseconomy-pams-shipping-prices.toml")); // the catalog writes its defaults
        loader = TestHost.boot("pamhc2crops");
    }

    /**
     * Takes full namespaced ids, so Pam's items can be looked up as well.
     */
    static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); }

    /**
     * The shipping price of a single-item stack.
     */
    static long ship(String id) { return ShippingPrices.price(new ItemStack(item(id))); }

    static ServerPlayer at(String name, int x, int z) {
        ServerPlayer p = loader.player(name);
        p.setPos(x + 0.5, 64, z + 0.5);
        return p;
    }

    static String run(ServerPlayer p, String command) { return TestHost.run(loader, p, command); }

    static long wallet(ServerPlayer p) { return EconomyData.get(loader.server).wallet(p.getUUID()); }

    /**
     * Both lines are the reply when the register check refuses a purchase.
     */
    static String refused = "Register empty or insufficient carried money.\nPurchase refused: check carried money, prices, and inventory space.";

    @Test
    void shippingSaleTicksReadEveryClockForm() {
        // Day tick 0 is 6:00 and an hour is 1000 ticks: 20:00 is 14000, 05:00 is 23000, 5:59am is
        // 23000 + 59 × 1000 / 60 = 23983 with the fraction dropped; duplicates collapse and ticks
        // sort; a list with no valid time, or empty, falls back to [14000].
        String[][] cases = {
                {"20:00", "[14000]"}, {"05:00", "[23000]"}, {"7:30am; 730", "[1500]"}, {"12am, 12pm", "[6000, 18000]"},
                {" 7 pm ", "[13000]"}, {"5:59am", "[23983]"}, {"18:00,06:00,18:00", "[0, 12000]"},
                {"25:00, 13pm, 0am, 7:60, 1:2:3, noon", "[14000]"}, {"", "[14000]"}, {"2359, 24:00", "[17983]"}};
        for (String[] c : cases) {
            Config.SHIPPING_SELL_TIMES.set(c[0]);
            assertEquals(c[1], Arrays.toString(Config.shippingSaleTicks()), c[0]);
        }
        // Puts the default back for the other tests.
        Config.SHIPPING_SELL_TIMES.set("20:00");
    }

    @Test
    void shippingPricesLookCustomThenVanillaThenTheCatalog() throws IOException {
        assertTrue(Files.readString(Path.of("config/rangeseconomy-pams-shipping-prices.toml")).contains("pamhc2trees:peachitem=3"));
        // Wheat=0 overrides the vanilla 2; the first of the two melon entries wins; corn=11 beats
        // the catalog's 2; cotton is in no list, so it prices at 0.
        ShippingPrices.CUSTOM.set(List.of("minecraft:wheat=0", "pamhc2crops:cornitem=11", "minecraft:melon=50", "minecraft:melon=60"));
        assertEquals(0, ship("minecraft:wheat"));
        assertEquals(1, ship("minecraft:melon_slice"));
        assertEquals(50, ship("minecraft:melon"));
        assertEquals(8, ship("minecraft:bread"));
        assertEquals(0, ship("minecraft:stone"));
        assertEquals(11, ship("pamhc2crops:cornitem"));
        assertEquals(2, ship("pamhc2crops:tomatoitem"));
        assertEquals(0, ship("pamhc2crops:cottonitem"));
        // "FALSE" turns the catalog off: tomato drops to 0 while the custom corn price stays.
        ShippingPrices.PAMS.set("FALSE");
        assertEquals(0, ship("pamhc2crops:tomatoitem"));
        assertEquals(11, ship("pamhc2crops:cornitem"));
        ShippingPrices.PAMS.set("auto");
        // With the custom list cleared, wheat is back at its vanilla 2.
        ShippingPrices.CUSTOM.set(List.of());
        assertEquals(2, ship("minecraft:wheat"));
    }

    /** The TOML text with the first `key = [...]` line holding these entries. */
    static String list(String toml, String key, String... entries) {
        String items = String.join(", ", Arrays.stream(entries).map(e -> "\"" + e + "\"").toList());
        // Multiline mode matches a whole `key = [...]` line and keeps the key part as group 1; "$"
        // in entries is escaped because a replacement string reads it as a group reference. For
        // example, key "other" with "minecraft:glass=12" becomes `other = ["minecraft:glass=12"]`.
        return toml.replaceFirst("(?m)^(\\s*" + key + " = )\\[.*]$", "$1[" + items.replace("$", "\\$") + "]");
    }

    /** Edits the world's markets file with the server stopped, then starts it again; returns the file as it was. */
    static String restartWithMarkets(UnaryOperator<String> edit) throws IOException {
        Path file = TestHost.world(loader).resolve("serverconfig/rangeseconomy-markets.toml");
        // Stopped before reading, so the next start reads the edited file as its configuration.
        loader.stopServer();
        String was = Files.readString(file);
        Files.writeString(file, edit.apply(was));
        loader.startServer();
        // The unedited text is returned for the caller to restore.
        return was;
    }

    @Test
    void marketListsDropInvalidEntriesAndCategoriesTakeTheFirstList() throws IOException {
        String defaults = restartWithMarkets(s -> list(list(list(list(list(s,
                "wood", "minecraft:oak_log=9", "minecraft:oak_planks=-1", "=5", "minecraft:spruce_log=", "minecraft:birch_log", "Bad Id=3", "minecraft:birch_log=x", "minecraft:stone=0"),
                "other", "minecraft:glass=12", "minecraft:diamond=5"),
                "vanillaItems", "minecraft:diamond=0", "minecraft:emerald=500"),
                "customItems", "minecraft:diamond=7", "minecraft:bread=3"),
                "prices", "minecraft:mending#1=10000", "minecraft:infinity#1=abc", "minecraft:silk_touch#1=-5"));
        try {
            // Of the wood entries only oak_log=9 and stone=0 survive: a negative price, an empty
            // id, an empty or non-numeric price, a missing '=' and an invalid id are each dropped.
            assertEquals(List.of("minecraft:oak_log=9", "minecraft:stone=0"), MarketPrices.BUILD_WOOD.get());
            // Stone sits in Wood because the first list naming an item sets its category.
            assertEquals("Wood", MarketPrices.buildingCategory(ResourceLocation.parse("minecraft:stone")));
            assertEquals(0, MarketPrices.price("Building", item("minecraft:stone")));
            assertEquals("Stone & Rock", MarketPrices.buildingCategory(ResourceLocation.parse("minecraft:granite")));
            assertEquals("Other", MarketPrices.buildingCategory(ResourceLocation.parse("minecraft:bread")));
            assertEquals(5, MarketPrices.price("Building", item("minecraft:diamond")));
            List<Item> building = MarketPrices.items("Building");
            // Neither the zero-priced stone nor the diamond is among the Building items.
            assertFalse(building.contains(item("minecraft:stone")) || building.contains(item("minecraft:diamond")));
            assertTrue(building.contains(item("minecraft:oak_log")) && building.contains(item("minecraft:granite")));

            // The vanillaItems entry of 0 gives diamond 0 on the ore market, although customItems
            // names it at 7.
            assertEquals(0, MarketPrices.price("Ore", item("minecraft:diamond")));
            assertEquals(500, MarketPrices.price("Ore", item("minecraft:emerald")));
            assertEquals(3, MarketPrices.price("Ore", item("minecraft:bread")));
            // The ore market lists just bread and emerald, in that order.
            assertEquals(List.of(item("minecraft:bread"), item("minecraft:emerald")), MarketPrices.items("Ore"));
            assertEquals(5, MarketPrices.price(item("minecraft:diamond")));
            assertEquals(0, MarketPrices.price("Spawn Egg", item("minecraft:bread")));
            assertEquals(10000, MarketPrices.price("Spawn Egg", item("minecraft:wither_skeleton_spawn_egg")));

            assertEquals(100_000, MarketPrices.enchantmentPrice("minecraft:mending#1", 1));
            assertEquals(0, MarketPrices.enchantmentPrice("minecraft:infinity#1", 1));
            // The non-numeric and negative entries are dropped, so both price at 0.
            assertEquals(0, MarketPrices.enchantmentPrice("minecraft:silk_touch#1", 1));
            assertEquals(75_000, MarketPrices.enchantmentPrice("minecraft:fortune#3", 3));
            assertEquals(20_000, MarketPrices.enchantmentPrice("minecraft:sharpness#2", 2));
            assertEquals(45_000, MarketPrices.enchantmentPrice("minecraft:protection#3", 3));
        } finally {
            // Runs even when an assertion fails, so the world file goes back to its defaults.
            restartWithMarkets(s -> defaults);
        }
    }

    @Test
    void theCarriedLimitCapsWithdrawalsAndPurchases() {
        ServerPlayer kim = at("kim", 100, 0);
        loader.place(kim, "rangeseconomy:bank", new BlockPos(102, 64, 0));
        MarketPrices.LIMIT.set(500L);
        assertEquals("Withdrew $400. Carried: $400", run(kim, "range withdraw 400"));
        // 400 + 101 is 501, over the 500 limit.
        assertEquals("Insufficient bank funds or carried-money limit (configured limit). ", run(kim, "range withdraw 101"));
        assertEquals("Withdrew $100. Carried: $500", run(kim, "range withdraw 100"));
        loader.use(kim, new BlockPos(102, 64, 0));
        loader.click(kim, 49);
        // The menu's withdraw-max (49) and withdraw-1 (28) buttons move nothing at the limit.
        loader.click(kim, 28);
        assertEquals("Transfer refused: check amount, funds, and carrying limit.", run(kim, "rangeui bank withdraw 1"));
        assertEquals(500, wallet(kim));
        assertEquals(500, EconomyData.get(loader.server).balance(kim.getUUID()));

        BlockPos market = new BlockPos(102, 64, 2);
        loader.place(kim, "rangeseconomy:market", market);
        loader.use(kim, market);
        assertEquals(refused, run(kim, "rangeui buy minecraft:obsidian@17"));
        // 125 sand at $4 is exactly the $500 carried.
        assertEquals("Purchased your register for $500.\nPurchase complete.", run(kim, "rangeui buy minecraft:sand@125"));
        assertEquals(0, wallet(kim));
        // Default limit restored.
        MarketPrices.LIMIT.set(10_000L);
    }

    @Test
    void buyOrdersAreCheckedWholeBeforeAnythingIsBought() {
        ServerPlayer max = at("max", 200, 0);
        EconomyData.get(loader.server).credit(max.getUUID(), 9000);
        EconomyData.get(loader.server).withdraw(max.getUUID(), 10_000, 10_000);
        BlockPos market = new BlockPos(202, 64, 0), books = new BlockPos(202, 64, 2);
        // No market menu is open yet, so the order gets an empty reply.
        assertEquals("", run(max, "rangeui buy minecraft:sand@1"));
        loader.place(max, "rangeseconomy:market", market);
        loader.use(max, market);
        List<String> lines = new ArrayList<>();
        for (Item i : MarketPrices.items("Building").subList(0, 65)) lines.add(BuiltInRegistries.ITEM.getKey(i) + "@1");
        // Each order is malformed or not sellable: no quantity, a trailing @, an unknown or
        // invalid id, a non-number, zero, 2305 (one past 36 stacks of 64), a repeated item, an
        // unlisted diamond, an empty entry, 65 entries, or a huge zero-padded quantity.
        String[] bad = {"minecraft:sand", "minecraft:sand@1@", "minecraft:nope@1", "Bad Id@1", "minecraft:sand@x", "minecraft:sand@0",
                "minecraft:sand@2305", "minecraft:sand@1,minecraft:sand@1", "minecraft:diamond@1", "minecraft:sand@1,,minecraft:glass@1", String.join(",", lines),
                "minecraft:sand@" + "0".repeat(3000) + "1"};
        for (String order : bad) assertEquals("", run(max, "rangeui buy " + order), order.substring(0, Math.min(60, order.length())));
        // 64 one-item entries parse but need more slots than the inventory has, so the whole order
        // is refused.
        assertEquals("Not enough inventory space for the whole order.\nPurchase refused: check carried money, prices, and inventory space.",
                run(max, "rangeui buy " + String.join(",", lines.subList(0, 64))));
        // No bad order took any money.
        assertEquals(10_000, wallet(max));
        assertEquals("Purchased your register for $4.\nPurchase complete.", run(max, "rangeui buy minecraft:sand@1"));

        loader.place(max, "rangeseconomy:book_market", books);
        loader.use(max, books);
        assertEquals("Purchase refused: check carried money, prices, and inventory space.", run(max, "rangeui buy minecraft:sharpness#9@1"));
        // The unlisted sharpness level is refused and the 9996 stays.
        assertEquals(9996, wallet(max));
    }

    @Test
    void craftingMasterSwitchOverridesEachBlock() throws IOException {
        String[] blocks = {"shipping_crate", "market", "shop_stall", "auction_house", "bank", "ore_market", "egg_market", "book_market"};
        for (String b : blocks) assertTrue(CraftingConfig.economyBlockCraftingEnabled(b), b);
        // "shop" is not one of the block names, so it is not enabled.
        assertFalse(CraftingConfig.economyBlockCraftingEnabled("shop"));
        CraftingConfig.CRAFT_BANK.set(false);
        for (String b : blocks) assertEquals(!b.equals("bank"), CraftingConfig.economyBlockCraftingEnabled(b), b);
        // The master switch off disables every block, even with the bank switch turned back on.
        CraftingConfig.ENABLE_ECONOMY_BLOCK_CRAFTING.set(false);
        CraftingConfig.CRAFT_BANK.set(true);
        for (String b : blocks) assertFalse(CraftingConfig.economyBlockCraftingEnabled(b), b);
        assertEquals(0, loader.loadRecipes().size());
        CraftingConfig.ENABLE_ECONOMY_BLOCK_CRAFTING.set(true);
        // Master switch back on with every block enabled gives 8 recipes.
        assertEquals(8, loader.loadRecipes().size());
    }
}
