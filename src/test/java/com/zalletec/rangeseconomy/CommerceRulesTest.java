/*
 * Tests the single rules behind the commerce jobs on a booted server where alice, an operator,
 * owns a claim, a bank and an auction house. Money is checked directly in EconomyData: wallet is
 * carried money and balance is bank money. The helpers place stalls, fill or clear inventories and
 * set exact wallet amounts, so each test can start from known money and inventory. Players and
 * server state are shared across tests, so tests clear what they fill and reset wallets rather
 * than assume starting values.
 */
package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the commerce jobs rest on: quotes, stock order, admin shops, auction expiry and limit, trade checks. */
class CommerceRulesTest {
    static Loader loader;
    static ServerPlayer alice, bob;
    /**
     * Read from the running server so tests can check wallet and bank amounts without parsing
     * command replies.
     */
    static EconomyData data;

    @BeforeAll
    static void boot() {
        loader = TestHost.boot();
        alice = loader.player("alice");
        bob = loader.player("bob");
        loader.op(alice);
        run(alice, "range claim");
        loader.place(alice, "rangeseconomy:bank", new BlockPos(-2, 64, -2));
        loader.place(alice, "rangeseconomy:auction_house", new BlockPos(2, 64, -3));
        data = EconomyData.get(loader.server);
    }

    static String run(ServerPlayer p, String command) { return TestHost.run(loader, p, command); }

    static ItemStack stack(String id, int count) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:" + id)), count); }

    /**
     * Places a stall and returns its handler from above, so stock can be added directly.
     */
    static IItemHandler stall(BlockPos at) {
        loader.place(alice, "rangeseconomy:shop_stall", at);
        return Capabilities.ItemHandler.BLOCK.getCapability(alice.serverLevel(), at, Direction.UP);
    }

    /**
     * Fills all 36 main slots with 64 of the item so nothing more fits.
     */
    static void fill(ServerPlayer p, String id) { for (int i = 0; i < 36; i++) p.getInventory().setItem(i, stack(id, 64)); }

    static void clear(ServerPlayer p) { for (int i = 0; i < 36; i++) p.getInventory().setItem(i, ItemStack.EMPTY); }

    /** Sets the player's carried money by depositing it all and withdrawing the amount. */
    static void wallet(ServerPlayer p, long amount) {
        // Depositing everything first makes the withdrawal leave exactly the amount; this step is
        // skipped when nothing is carried.
        if (data.wallet(p.getUUID()) > 0) run(p, "range deposit " + data.wallet(p.getUUID()));
        run(p, "range withdraw " + amount);
        assertEquals(amount, data.wallet(p.getUUID()));
    }

    @Test
    void shopQuoteStockOrderAndSpace() {
        BlockPos at = new BlockPos(3, 64, 3);
        IItemHandler stock = stall(at);
        // Bread sits in slots 0 and 5, so a buy of 5 tests the order stock is taken in.
        stock.insertItem(0, stack("bread", 3), false);
        stock.insertItem(5, stack("bread", 10), false);
        loader.use(alice, at);
        run(alice, "range shop setprice 0 2");
        wallet(bob, 100);
        long aliceBank = data.balance(alice.getUUID());
        loader.use(bob, at);
        // The owner reprices after bob was shown $2: bob's buy is refused and nothing moves.
        run(alice, "range shop setprice 0 3");
        assertEquals("The item or its price changed. Refresh the shop before purchasing.", run(bob, "range shop buy 0 5"));
        assertEquals(100, data.wallet(bob.getUUID()));
        // The refusal showed the new price, so the same buy now goes through, lowest slots first.
        assertEquals("Purchased 5 x Bread for $15", run(bob, "range shop buy 0 5"));
        assertTrue(stock.getStackInSlot(0).isEmpty());
        assertEquals(8, stock.getStackInSlot(5).getCount());
        assertEquals(aliceBank + 15, data.balance(alice.getUUID()));
        fill(bob, "stone");
        assertEquals("Inventory full. No money or stock taken.", run(bob, "range shop buy 0 1"));
        // The refused buy leaves the wallet at 100 - 15 = 85.
        assertEquals(85, data.wallet(bob.getUUID()));
        assertEquals(8, stock.getStackInSlot(5).getCount());
        // Clears bob's inventory so later tests have space.
        clear(bob);
    }

    @Test
    void adminShopCreditsNobody() {
        BlockPos at = new BlockPos(-3, 64, 3);
        IItemHandler stock = stall(at);
        loader.use(alice, at);
        // The stall is converted while empty, and stock is added only afterwards.
        run(alice, "range shop admin");
        stock.insertItem(0, stack("apple", 10), false);
        // The stall is used again after the conversion before the price is set.
        loader.use(alice, at);
        run(alice, "range shop setprice 0 4");
        long aliceBank = data.balance(alice.getUUID()), adminBank = data.balance(EconomyData.ADMIN_OWNER);
        wallet(bob, 50);
        loader.use(bob, at);
        assertEquals("Purchased 2 x Apple for $8", run(bob, "range shop buy 0 2"));
        // 2 apples at $4 cost $8, and 50 - 8 = 42.
        assertEquals(42, data.wallet(bob.getUUID()));
        assertEquals(aliceBank, data.balance(alice.getUUID()));
        assertEquals(adminBank, data.balance(EconomyData.ADMIN_OWNER));
        // Anyone may buy from a server shop, its operator too.
        wallet(alice, 20);
        assertEquals("Purchased 1 x Apple for $4", run(alice, "range shop buy 0 1"));
        // 10 - 2 - 1 = 7 apples remain.
        assertEquals(7, stock.getStackInSlot(0).getCount());
    }

    @Test
    void auctionExpiryAndListingLimit() {
        alice.setPos(0.5, 64, 0.5);
        bob.setPos(0.5, 64, 0.5);
        var level = loader.server.overworld();
        // A fixed start time makes the expiry boundary exact: 1,000 + 168,000.
        level.setGameTime(1_000);
        loader.hold(alice, "minecraft:diamond", 64);
        int id = Integer.parseInt(run(alice, "range auction sell 10 1").replaceAll("\\D", ""));
        // One tick before the boundary the listing is still active and cannot be reclaimed.
        level.setGameTime(1_000 + 168_000 - 1);
        assertEquals("#" + id + " Diamond x1 $10", run(alice, "range auction list"));
        assertEquals("", run(alice, "range auction reclaim " + id));
        level.setGameTime(1_000 + 168_000);
        assertEquals("#" + id + " Diamond x1 $10 EXPIRED", run(alice, "range auction list"));
        wallet(bob, 50);
        assertEquals("Auction purchase refused.", run(bob, "range auction buy " + id));
        assertEquals("Expired auction reclaimed.", run(alice, "range auction reclaim " + id));

        // 32 listings per seller, expired ones included, until one is taken back.
        for (int i = 0; i < 32; i++) assertTrue(run(alice, "range auction sell 1 1").endsWith("listed."));
        // All 32 new listings are now expired, yet they still count toward the limit.
        level.setGameTime(level.getGameTime() + 168_000);
        assertEquals("You have reached the 32-listing auction limit. Reclaim or sell an item first.", run(alice, "range auction sell 1 1"));
        // The hand went from 64 to 63 and back with the first listing, then lost 32, leaving 32.
        assertEquals(32, alice.getMainHandItem().getCount());
        // IDs are handed out in sequence, so id + 1 is the first of the 32.
        assertEquals("Auction cancelled; item reclaimed.", run(alice, "range auction cancel " + (id + 1)));
        assertTrue(run(alice, "range auction sell 1 1").endsWith("listed."));
    }

    @Test
    void tradeFitsInventoriesAndMoneyStaysInTheWallet() {
        alice.setPos(0.5, 64, 0.5);
        bob.setPos(0.5, 64, 0.5);
        // Alice carries $15 and bob $1, which are the bounds the money steps are checked against.
        wallet(alice, 15);
        wallet(bob, 1);
        clear(alice);
        // Alice holds only one emerald, in slot 0, which she will offer.
        alice.getInventory().setItem(0, stack("emerald", 1));
        fill(bob, "stone");
        run(alice, "range trade bob");
        run(bob, "range trade accept");

        // Money steps beyond the wallet or below zero are ignored, not clamped.
        int[] buttons = {6, 6, 5, 5, 5, 5, 5, 5, 4, 3};
        for (int slot : buttons) loader.click(alice, slot);
        assertEquals("Your offer: $14 | Not confirmed", alice.containerMenu.getSlot(0).getItem().getHoverName().getString());

        // Bob's full inventory cannot take the emerald: both are told, nothing moves.
        loader.click(alice, 81);
        loader.click(alice, 53);
        loader.click(bob, 53);
        assertEquals("Trade refused: inventory space required.", TestHost.messages(bob));
        assertEquals(1, alice.getInventory().getItem(0).getCount());
        // The refused trade leaves alice's wallet at 15.
        assertEquals(15, data.wallet(alice.getUUID()));
        // The refusal also cleared alice's confirmation, as bob's view shows.
        assertEquals("Their offer: $14 | Not confirmed", bob.containerMenu.getSlot(8).getItem().getHoverName().getString());

        // Offering one of his stacks frees its slot for the emerald.
        loader.click(bob, 81);
        loader.click(alice, 53);
        loader.click(bob, 53);
        assertTrue(TestHost.messages(bob).endsWith("Trade completed successfully."));
        assertEquals("Emerald", bob.getInventory().getItem(0).getHoverName().getString());
        assertEquals(64, alice.getInventory().getItem(0).getCount());
        // Alice pays $14: 15 - 14 = 1, and bob has 1 + 14 = 15.
        assertEquals(1, data.wallet(alice.getUUID()));
        assertEquals(15, data.wallet(bob.getUUID()));
        clear(bob);
    }
}
