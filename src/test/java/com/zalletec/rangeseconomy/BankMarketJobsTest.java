/*
 * Drives the mod through a loader-booted server: each test places economy blocks, runs commands or
 * clicks menu slots as server players, and asserts on reply text, menu labels, wallet (carried)
 * money and bank balances. All tests share one server and one economy store, so each plays at its
 * own x coordinate with its own players to keep blocks, claims and balances apart. The boot step
 * writes config files before the first start so the server reads them at load. withEdits stops the
 * server, edits world serverconfig files, restarts, runs a check, then restores the files and
 * restarts again so later tests see the defaults.
 */
package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 5's jobs through the loader-booted mod: bank (J10, J11), markets (J12), crates (J13, J26), configs (J23), J24, J25. */
class BankMarketJobsTest {
    /**
     * Shared by every test and set once in boot.
     */
    static Loader loader;

    /** Boots with a crafting config written first (bank recipe off), Pam's crops listed and a Pam's price file. */
    @BeforeAll
    static void boot() throws IOException {
        // The crafting file is written into the game folder before the loader exists, so the first
        // start already reads craftBank = false, which j23 checks on disk and in the recipe count.
        Path dir = Files.createTempDirectory("rangeseconomy");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/rangeseconomy-crafting.toml"), "[crafting]\ncraftBank = false\n");
        Files.createDirectories(Path.of("config")); // the catalog's file is relative to the game's folder (surefire: target/)
        // Listing only tomato at 9 overrides the catalog default of 2; j13's crate sale adds 3
        // tomatoes at $9 each into its $155 total.
        Files.writeString(Path.of("config/rangeseconomy-pams-shipping-prices.toml"), "[pamsShipping]\nitems = [\"pamhc2crops:tomatoitem=9\"]\n");
        loader = new Loader(dir, "pamhc2crops");
        loader.startServer();
    }

    /** The named player, standing at (x, 64, z): each test plays in an area of its own. */
    static ServerPlayer at(String name, int x, int z) {
        ServerPlayer p = loader.player(name);
        // The +0.5 centres the player on block column (x, z), so placed blocks a few blocks away
        // stay within reach.
        p.setPos(x + 0.5, 64, z + 0.5);
        return p;
    }

    static String run(ServerPlayer p, String command) { return TestHost.run(loader, p, command); }

    static String label(ServerPlayer p, int slot) { return p.containerMenu.getSlot(slot).getItem().getHoverName().getString(); }

    static long wallet(ServerPlayer p) { return EconomyData.get(loader.server).wallet(p.getUUID()); }

    static long balance(ServerPlayer p) { return EconomyData.get(loader.server).balance(p.getUUID()); }

    /**
     * Default namespace only, so callers pass vanilla paths such as "wheat", not full ids.
     */
    static Item item(String path) { return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(path)); }

    static int count(ServerPlayer p, Item item) {
        int n = 0;
        // Slots 0 to 35 are the main inventory and hotbar, so armour and offhand stacks are not
        // counted.
        for (int i = 0; i < 36; i++) if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    /**
     * Per-world config files live under the world's serverconfig folder, unlike the crafting and
     * Pam's files in the game's config folder.
     */
    static Path serverConfig(String name) { return TestHost.world(loader).resolve("serverconfig").resolve(name); }

    /** Edits world/serverconfig files with the server stopped, runs the check on the restarted server, then restores them. */
    static void withEdits(Map<String, UnaryOperator<String>> edits, Runnable check) throws IOException {
        // Insertion order is kept, and each original text is recorded before editing so it can be
        // written back afterwards.
        Map<Path, String> originals = new LinkedHashMap<>();
        // The edits are made with the server stopped so the next start reads them as its
        // configuration.
        loader.stopServer();
        for (var edit : edits.entrySet()) {
            Path file = serverConfig(edit.getKey());
            originals.put(file, Files.readString(file));
            String changed = edit.getValue().apply(originals.get(file));
            // Fails when the replacement matched nothing, so a changed default text cannot make
            // the check silently run against unedited values.
            assertFalse(changed.equals(originals.get(file)), "edit of " + file);
            Files.writeString(file, changed);
        }
        loader.startServer();
        check.run();
        loader.stopServer();
        // Restoring and restarting here returns the files to their defaults for the tests that run
        // after this one.
        for (var original : originals.entrySet()) Files.writeString(original.getKey(), original.getValue());
        loader.startServer();
    }

    @Test
    void j10BankCommandsNeedABankAndKeepTheCarriedLimitAdminpayIsOpOnly() {
        ServerPlayer ann = at("ann", 100, 0), bob = at("bob", 100, 2);
        // A new player starts with $1000 in the bank and nothing carried.
        assertEquals("Balance: $1000", run(ann, "range balance"));
        assertEquals("Stand near a Bank Block to withdraw.", run(ann, "range withdraw 10"));
        assertEquals("Stand near a Bank Block to deposit.", run(ann, "range deposit 10"));
        // The bank at (104, 64, 3) is within reach of both players, who stand at (100, 0) and
        // (100, 2).
        loader.place(ann, "rangeseconomy:bank", new BlockPos(104, 64, 3));
        assertEquals("Withdrew $300. Carried: $300", run(ann, "range withdraw 300"));
        // After withdrawing 300 the bank holds 700; depositing 100 of the 300 carried gives 800 in
        // the bank and 200 carried.
        assertEquals("Deposited $100. Bank: $800", run(ann, "range deposit 100"));
        // 500 is more than the 200 carried, so nothing moves.
        assertEquals("Not enough carried money.", run(ann, "range deposit 500"));
        // 900 is more than the 800 in the bank; the same refusal text covers both the funds case
        // and the limit case.
        assertEquals("Insufficient bank funds or carried-money limit (configured limit). ", run(ann, "range withdraw 900"));

        // For a non-operator the adminpay subcommand is not available at all, so the dispatcher
        // reports an unknown command.
        assertTrue(run(bob, "range adminpay bob 50000").startsWith("Unknown or incomplete command"));
        assertEquals(1000, balance(bob));
        loader.op(ann);
        // The operator gets an empty reply while the payee is sent the notice.
        assertEquals("", run(ann, "range adminpay bob 50000"));
        assertEquals("Received $50000", TestHost.messages(bob));
        assertEquals(51000, balance(bob));
        // 10000 is exactly the default carried limit, so it is allowed.
        assertEquals("Withdrew $10000. Carried: $10000", run(bob, "range withdraw 10000"));
        // The bank still holds 41000, but one more dollar would carry 10001, over the limit.
        assertEquals("Insufficient bank funds or carried-money limit (configured limit). ", run(bob, "range withdraw 1"));
        assertEquals(10000, wallet(bob));
    }

    @Test
    void j11BankMenuSlotsAndRangeuiBank() {
        ServerPlayer cat = at("cat", 200, 0);
        BlockPos bank = new BlockPos(202, 64, 0);
        loader.place(cat, "rangeseconomy:bank", bank);
        loader.use(cat, bank);
        assertEquals("Bank", assertInstanceOf(EconomyMenus.ScreenMenu.class, cat.containerMenu).type());
        assertEquals("Bank $1000 | Carried $0", label(cat, 4));
        // Slot numbers are fixed bank-menu buttons; the trailing notes give each one's effect as
        // the label checks confirm.
        loader.click(cat, 31); // withdraw 1000
        loader.click(cat, 21); // deposit 100
        assertEquals("Bank $100 | Carried $900", label(cat, 4));
        loader.click(cat, 40); // deposit all carried
        assertEquals("Bank $1000 | Carried $0", label(cat, 4));
        loader.click(cat, 28); // withdraw 1
        // After withdrawing 1, the bank holds 999 and 1 is carried; 999 + 1 reaches the 1000 limit
        // exactly, so the whole 999 moves.
        loader.click(cat, 49); // withdraw as much as possible: all 999 fit under the limit
        assertEquals("Bank $0 | Carried $1000", label(cat, 4));

        assertEquals("Transfer complete. Bank $250 | Carried $750", run(cat, "rangeui bank deposit 250"));
        // The command refreshes the open menu's label as well as the balances.
        assertEquals("Bank $250 | Carried $750", label(cat, 4));
        // 251 is more than the 250 left in the bank.
        assertEquals("Transfer refused: check amount, funds, and carrying limit.", run(cat, "rangeui bank withdraw 251"));
        // A non-numeric amount gets an empty reply and moves nothing.
        assertEquals("", run(cat, "rangeui bank withdraw lots"));
        cat.closeContainer();
        // With no bank menu open the command replies with nothing and the wallet stays at 750.
        assertEquals("", run(cat, "rangeui bank withdraw 1"));
        assertEquals(750, wallet(cat));
    }

    @Test
    void j12FourMarketsPagesRegisterBuyBooksAndEditedPrices() throws IOException {
        ServerPlayer eve = at("eve", 300, 0);
        loader.op(eve);
        // The bank becomes 21000, so the 10000 withdrawal fills the carried limit.
        run(eve, "range adminpay eve 20000");
        loader.place(eve, "rangeseconomy:bank", new BlockPos(300, 64, 3));
        run(eve, "range withdraw 10000");

        BlockPos market = new BlockPos(302, 64, 0);
        loader.place(eve, "rangeseconomy:market", market);
        loader.use(eve, market);
        // 150 listings over 5 pages; slot 37 is the page label and slots from 0 show listings.
        assertEquals("Page: 1/5 | All | Listings: 150", label(eve, 37));
        assertEquals("Acacia Log | $12 each", label(eve, 0));
        // Slot 44 turns to page 2 and slot 36 back to page 1; then slot 0 selects acacia log and
        // each click on 48 raises the quantity by one, from 1 to 3.
        loader.click(eve, 44);
        assertEquals("Page: 2/5 | All | Listings: 150", label(eve, 37));
        loader.click(eve, 36);
        loader.click(eve, 0);
        loader.click(eve, 48);
        loader.click(eve, 48);
        assertEquals("Quantity: 3", label(eve, 47));
        loader.click(eve, 50);
        // Slot 50 adds the selection to the register: 3 at $12 each is $36.
        assertEquals("Register: 3 items | $36", label(eve, 52));
        loader.click(eve, 53);
        assertEquals("Purchased your register for $36.", TestHost.messages(eve));
        assertEquals(3, count(eve, item("acacia_log")));
        // Carried money drops from 10000 to 9964 after the $36 purchase.
        assertEquals("Buy everything | Carried $9964", label(eve, 53));

        run(eve, "rangeui category stone");
        assertEquals("Page: 1/1 | Stone & Rock | Listings: 26", label(eve, 37));
        // Both "stone" and "marble" select the Stone & Rock category with its 26 listings.
        run(eve, "rangeui category marble");
        assertEquals("Page: 1/1 | Stone & Rock | Listings: 26", label(eve, 37));
        run(eve, "rangeui search granite");
        assertEquals("Page: 1/1 | Stone & Rock | Listings: 2", label(eve, 37));
        // Sand is $4 each (see the rules test), so 2 granite make up the other $16 at $8 each.
        assertEquals("Purchased your register for $20.\nPurchase complete.", run(eve, "rangeui buy minecraft:granite@2,minecraft:sand@1"));
        // Diamond is not listed on the general market, so the order gets an empty reply.
        assertEquals("", run(eve, "rangeui buy minecraft:diamond@1"));

        BlockPos ores = new BlockPos(302, 64, 2), eggs = new BlockPos(302, 64, 4), books = new BlockPos(302, 64, -2);
        loader.place(eve, "rangeseconomy:ore_market", ores);
        loader.use(eve, ores);
        assertEquals("Page: 1/2 | Listings: 37", label(eve, 37));
        assertEquals("Purchased your register for $500.\nPurchase complete.", run(eve, "rangeui buy minecraft:diamond@1"));
        loader.place(eve, "rangeseconomy:egg_market", eggs);
        loader.use(eve, eggs);
        assertEquals("Page: 1/1 | Listings: 10", label(eve, 37));
        assertEquals("Chicken Spawn Egg | $350 each", label(eve, 0));
        loader.place(eve, "rangeseconomy:book_market", books);
        loader.use(eve, books);
        assertEquals("Page: 1/1 | Listings: 31", label(eve, 37));
        // Book listings are labelled with an enchantment id and level before the display name.
        assertEquals("minecraft:efficiency#1 \u2014 Efficiency I | $7500 each", label(eve, 0));
        loader.click(eve, 0);
        loader.click(eve, 50);
        loader.click(eve, 53);
        assertEquals("Purchased your register for $7500.", TestHost.messages(eve));
        var efficiency = loader.server.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(ResourceLocation.parse("minecraft:efficiency")).orElseThrow();
        ItemStack book = eve.getInventory().items.stream().filter(i -> i.is(Items.ENCHANTED_BOOK)).findFirst().orElseThrow();
        assertEquals(1, book.get(DataComponents.STORED_ENCHANTMENTS).getLevel(efficiency));
        // The register is refused; at this point 1944 is carried.
        assertEquals("Register empty or insufficient carried money.\nPurchase refused: check carried money, prices, and inventory space.", run(eve, "rangeui buy minecraft:mending#1@1"));
        assertEquals(10000 - 36 - 20 - 500 - 7500, wallet(eve));

        // Acacia log goes from 12 to 20 and acacia planks to 0; a zero price removes planks from
        // the listings, so 150 becomes 149.
        withEdits(Map.of("rangeseconomy-markets.toml", s -> s.replace("\"minecraft:acacia_log=12\"", "\"minecraft:acacia_log=20\"").replace("\"minecraft:acacia_planks=6\"", "\"minecraft:acacia_planks=0\"")), () -> {
            ServerPlayer back = at("eve", 300, 0);
            loader.use(back, market);
            assertEquals("Page: 1/5 | All | Listings: 149", label(back, 37));
            assertEquals("Acacia Log | $20 each", label(back, 0));
            assertEquals("Acacia Wood | $12 each", label(back, 1));
        });
    }

    @Test
    void j13ShippingCrateOwnerSaleForceshipBreakExplosionAndHopper() {
        ServerPlayer cy = at("cy", 400, 0), dov = at("dov", 400, 2);
        BlockPos crate = new BlockPos(402, 64, 0);
        // 1000 ticks make an hour and 20:00 is tick 14000 of the day (see the rules test), so
        // 13000 on day 5 is one hour before the sale.
        loader.server.overworld().setDayTime(24000L * 5 + 13000);
        loader.tick(20); // any earlier due sale runs now, with this crate not yet placed
        loader.place(cy, "rangeseconomy:shipping_crate", crate);
        // The second player is not the owner and is refused.
        loader.use(dov, crate);
        assertEquals("This shipping crate is owned or you lack container permission.", TestHost.messages(dov));
        loader.hold(cy, "minecraft:wheat", 10);
        loader.use(cy, crate);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, cy.containerMenu);
        assertEquals(3, menu.getRowCount());
        String[] stock = {"minecraft:wheat 10", "minecraft:stone 5", "pamhc2crops:tomatoitem 3", "pamhc2crops:cottonitem 4"};
        for (int slot = 0; slot < stock.length; slot++) {
            String[] s = stock[slot].split(" ");
            loader.hold(cy, s[0], Integer.parseInt(s[1]));
            // Slot 54 is the hotbar's first slot in a three-row chest menu: clicking it picks the
            // held stack up onto the cursor, and clicking a crate slot puts it down, filling slots
            // 0 to 3.
            loader.click(cy, 54); // the hotbar's first slot
            loader.click(cy, slot);
        }
        cy.setPos(440.5, 64, 0.5); // 40 blocks away the open crate takes no more clicks
        loader.hold(cy, "minecraft:bread", 2);
        loader.click(cy, 54);
        // The ignored click leaves the 2 bread in the hand.
        assertEquals(2, cy.getMainHandItem().getCount());
        cy.setPos(400.5, 64, 0.5);
        cy.closeContainer();
        // A crate with contents cannot be broken.
        assertFalse(loader.breakBlock(cy, crate));
        assertEquals("Remove shipping crate contents before breaking it.", TestHost.messages(cy));
        List<BlockPos> blast = new ArrayList<>(List.of(crate, crate.offset(3, 0, 0)));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(loader.server.overworld(), blast, new ArrayList<>()));
        // The detonation drops the stocked crate's position from the blast list and keeps the
        // other position.
        assertEquals(List.of(crate.offset(3, 0, 0)), blast);

        IItemHandler hopper = Capabilities.ItemHandler.BLOCK.getCapability(loader.server.overworld(), crate, Direction.UP);
        // Slot 0 already holds 10 wheat, so 54 of the 60 fit and the 6 left over come back as
        // wheat.
        assertTrue(hopper.insertItem(0, new ItemStack(item("wheat"), 60), false).is(item("wheat"))); // 54 fit on the 10
        // Simulated (last argument true), so slot 4 stays empty, as checked below.
        assertTrue(hopper.insertItem(4, new ItemStack(item("wheat"), 6), true).isEmpty());
        // Extraction from the top side gives nothing, so slot 0 keeps all 64.
        assertTrue(hopper.extractItem(0, 64, false).isEmpty());
        assertEquals(64, hopper.getStackInSlot(0).getCount());
        assertTrue(hopper.getStackInSlot(4).isEmpty());

        loader.tick(20);
        // Twenty ticks after 13000 is still before tick 14000, so no sale has run.
        assertEquals(1000, balance(cy));
        loader.server.overworld().setDayTime(24000L * 5 + 13990);
        loader.tick(20); // 20:00 passes
        // 64 wheat at $2 is $128 and 3 tomatoes at $9 is $27: 67 items for $155; stone and cotton
        // earn nothing and stay in the crate.
        assertEquals("Shipping Crate sold 67 items for $155. Bank balance: $1155", TestHost.messages(cy));
        assertEquals("stone", BuiltInRegistries.ITEM.getKey(hopper.getStackInSlot(1).getItem()).getPath());
        assertEquals(4, hopper.getStackInSlot(3).getCount());

        hopper.insertItem(5, new ItemStack(item("bread"), 2), false);
        assertTrue(run(cy, "range forceship").startsWith("Unknown or incomplete command"));
        ServerPlayer ops = at("ops", 400, 4);
        loader.op(ops);
        // The forced sale ships the 2 bread at $8 each, taking the bank from 1155 to 1171.
        assertTrue(run(ops, "range forceship").startsWith("Force ship: checked"));
        assertEquals(1171, balance(cy));

        loader.use(cy, crate);
        // Picks up stone (slot 1) and cotton (slot 3) and drops them into hotbar slots 56 and 58,
        // emptying the crate.
        for (int slot : new int[] {1, 3}) { loader.click(cy, slot); loader.click(cy, 55 + slot); }
        cy.closeContainer();
        blast = new ArrayList<>(List.of(crate));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(loader.server.overworld(), blast, new ArrayList<>()));
        // Once empty the crate stays in the blast list and can be broken.
        assertEquals(List.of(crate), blast);
        assertTrue(loader.breakBlock(cy, crate));
        // With the block gone there is no item handler at that position.
        assertNull(Capabilities.ItemHandler.BLOCK.getCapability(loader.server.overworld(), crate, Direction.UP));
    }

    @Test
    void j23ConfigFilesWrittenAndReadBackAndTheRecipeCondition() throws IOException {
        assertTrue(Files.readString(loader.gameDir.resolve("config/rangeseconomy-crafting.toml")).contains("craftBank = false"));
        // The file still holds craftBank = false from boot and has craftMarket = true as well.
        assertTrue(Files.readString(loader.gameDir.resolve("config/rangeseconomy-crafting.toml")).contains("craftMarket = true"));
        Map<ResourceLocation, ?> recipes = loader.loadRecipes();
        // Eight recipes with every switch on (see the rules test); the bank switch being off
        // leaves 7.
        assertEquals(7, recipes.size(), recipes.keySet().toString());
        assertFalse(recipes.containsKey(ResourceLocation.parse("rangeseconomy:bank")));
        assertTrue(recipes.containsKey(ResourceLocation.parse("rangeseconomy:market")));

        assertTrue(Files.readString(serverConfig("rangeseconomy-server.toml")).contains("sellTimes = \"20:00\""));
        assertTrue(Files.readString(serverConfig("rangeseconomy-shipping.toml")).contains("\"minecraft:wheat=2\""));
        assertTrue(Files.readString(serverConfig("rangeseconomy-markets.toml")).contains("maxCarriedMoney = 10000"));
        withEdits(Map.of(
                "rangeseconomy-server.toml", s -> s.replace("sellTimes = \"20:00\"", "sellTimes = \"6:00am, 18:00\""),
                "rangeseconomy-shipping.toml", s -> s.replace("\"minecraft:wheat=2\"", "\"minecraft:wheat=5\""),
                "rangeseconomy-markets.toml", s -> s.replace("maxCarriedMoney = 10000", "maxCarriedMoney = 500")), () -> {
            // Day tick 0 is 6:00, so 6:00am gives 0 and 18:00 gives 12000.
            assertEquals("[0, 12000]", java.util.Arrays.toString(Config.shippingSaleTicks()));
            assertEquals(5, ShippingPrices.price(new ItemStack(item("wheat"))));
            ServerPlayer fay = at("fay", 800, 0);
            loader.place(fay, "rangeseconomy:bank", new BlockPos(802, 64, 0));
            assertEquals("Insufficient bank funds or carried-money limit (configured limit). ", run(fay, "range withdraw 501"));
        });
        // After the restore the carried limit is back to the default.
        assertEquals(10000, MarketPrices.walletLimit());
    }

    @Test
    void j24VillagerTradingClosedOnTheNextTickAndLeftOpenWhenAllowed() throws IOException {
        ServerPlayer gil = at("gil", 600, 0);
        Entity villager = loader.spawn("minecraft:villager", new BlockPos(601, 64, 0));
        loader.interact(gil, villager);
        assertInstanceOf(MerchantMenu.class, gil.containerMenu);
        // The merchant menu opens, and within one tick the player is back on the inventory menu.
        loader.tick(1);
        assertSame(gil.inventoryMenu, gil.containerMenu);
        assertEquals("Villager trading is disabled on this server.", TestHost.messages(gil));
        withEdits(Map.of("rangeseconomy-server.toml", s -> s.replace("disableVillagerTrading = true", "disableVillagerTrading = false")), () -> {
            ServerPlayer back = at("gil", 600, 0);
            loader.interact(back, loader.spawn("minecraft:villager", new BlockPos(601, 64, 1)));
            // With trading allowed the menu is still open two ticks later.
            loader.tick(2);
            assertInstanceOf(MerchantMenu.class, back.containerMenu);
        });
    }

    @Test
    void j25SneakPlacingAgainstAnEconomyBlock() {
        ServerPlayer hal = at("hal", 700, 0);
        BlockPos market = new BlockPos(702, 64, 0), ores = new BlockPos(704, 64, 0);
        loader.place(hal, "rangeseconomy:market", market);
        loader.place(hal, "rangeseconomy:ore_market", ores);
        hal.setShiftKeyDown(true);
        loader.hold(hal, "minecraft:stone", 3);
        // Sneaking with a block in hand places it on top of the market instead of opening the
        // menu.
        loader.use(hal, market);
        assertTrue(hal.serverLevel().getBlockState(market.above()).is(Blocks.STONE));
        assertSame(hal.inventoryMenu, hal.containerMenu);
        hal.setShiftKeyDown(false);
        loader.use(hal, ores);
        assertInstanceOf(EconomyMenus.ScreenMenu.class, hal.containerMenu);
        assertTrue(hal.serverLevel().getBlockState(ores.above()).isAir());
        // One stone was placed on the market and none on the ore market, leaving 2 of 3.
        assertEquals(2, hal.getMainHandItem().getCount());

        // A sneak-placement is a placement: the claim refuses a visitor, and a placed crate or stall gets its owner.
        run(hal, "range claim");
        ServerPlayer ivy = at("ivy", 700, 3);
        ivy.setShiftKeyDown(true);
        loader.hold(ivy, "minecraft:chest", 1);
        // The visitor's sneak-placement on the claimed land is refused, keeping the chest in hand.
        loader.use(ivy, ores);
        assertTrue(hal.serverLevel().getBlockState(ores.above()).isAir());
        assertEquals(1, ivy.getMainHandItem().getCount());
        assertEquals("This land is claimed.", TestHost.messages(ivy));
        run(hal, "range trust ivy");
        loader.hold(ivy, "rangeseconomy:shop_stall", 1);
        loader.use(ivy, ores);
        // After trust, the stall placed by sneaking counts as the visitor's shop.
        assertTrue(run(ivy, "range myshops").endsWith("Your shops: 1"));
        BlockPos bank = new BlockPos(706, 64, 0);
        loader.place(hal, "rangeseconomy:bank", bank);
        loader.hold(ivy, "rangeseconomy:shipping_crate", 1);
        // The visitor, still sneaking, places a crate on the bank; the owner then opening it is
        // refused, so the crate belongs to the visitor.
        loader.use(ivy, bank);
        hal.setShiftKeyDown(false);
        loader.use(hal, bank.above());
        assertEquals("This shipping crate is owned or you lack container permission.", TestHost.messages(hal));
    }

    @Test
    void j26CratesContentsOwnerAndLastSaleSurviveARestart() {
        ServerPlayer ida = at("ida", 500, 0);
        BlockPos crate = new BlockPos(502, 64, 0);
        // 15000 on day 9 is past today's 14000 sale tick.
        loader.server.overworld().setDayTime(24000L * 9 + 15000);
        loader.place(ida, "rangeseconomy:shipping_crate", crate);
        loader.tick(20); // today's 20:00 sale is done (the crate was empty)
        // The wheat is added after the day's sale has already run, so it must still be there after
        // the restart.
        Capabilities.ItemHandler.BLOCK.getCapability(loader.server.overworld(), crate, Direction.UP).insertItem(2, new ItemStack(item("wheat"), 10), false);
        loader.stopServer();
        loader.startServer();
        loader.tick(20);
        ServerPlayer back = at("ida", 500, 0), jon = at("jon", 500, 2);
        assertEquals(1000, balance(back)); // that sale is not run again
        IItemHandler stock = Capabilities.ItemHandler.BLOCK.getCapability(loader.server.overworld(), crate, Direction.UP);
        assertEquals(10, stock.getStackInSlot(2).getCount());
        loader.use(jon, crate);
        assertEquals("This shipping crate is owned or you lack container permission.", TestHost.messages(jon));
        // The stocked crate still refuses to break after the restart.
        assertFalse(loader.breakBlock(back, crate));
        loader.use(back, crate);
        // The menu's slot 2 shows the same 10 wheat the item handler reported.
        assertEquals(10, back.containerMenu.getSlot(2).getItem().getCount());
    }
}
