/*
 * Runs end-to-end commerce scenarios on a booted server with players alice, an operator who owns a
 * claim and a bank, and bob. Tests run in method-name order and share server state, so bank
 * balances, auction IDs and game time carry from one test to the next, and later assertions depend
 * on the earlier steps. Commands go through TestHost.run, which returns their reply text. Client
 * screens are checked by rendering the local client's screen and reading its drawn text. Menu
 * clicks use menu slot indices, and the last test stops the server, edits its saved data and
 * starts it again.
 */
package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Issue 6: player shops (J14), auctions (J15), player trades (J16) and their part of a restart (J26). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class CommerceJobsTest {
    static Loader loader;
    static ServerPlayer alice, bob;
    /**
     * Positions reused across tests; the auction tests place players near HOUSE so they count as
     * standing near it.
     */
    static final BlockPos STALL = new BlockPos(3, 64, 3), HOUSE = new BlockPos(2, 64, -3);

    @BeforeAll
    static void boot() {
        loader = TestHost.boot();
        alice = loader.player("alice");
        bob = loader.player("bob");
        loader.op(alice);
        // Claiming and placing the bank here set the starting balances that the exact balance
        // assertions below build on.
        run(alice, "range claim");
        loader.place(alice, "rangeseconomy:bank", new BlockPos(-2, 64, -2));
    }

    static String run(ServerPlayer p, String command) { return TestHost.run(loader, p, command); }

    static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); }

    /**
     * Counts only the 36 main inventory slots, hotbar and storage, not armour or the offhand.
     */
    static int count(Player p, String id) {
        int n = 0;
        for (int i = 0; i < 36; i++) if (p.getInventory().getItem(i).is(item(id))) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    /** The local client's screen, drawn; its text. */
    static String shown(Class<? extends Screen> type) {
        // Fails early if the client is not showing the expected screen type, before any text is
        // read.
        assertInstanceOf(type, Minecraft.getInstance().screen);
        Minecraft.getInstance().renderScreen(0, 0);
        return Minecraft.getInstance().lastFrame().drawnText();
    }

    /**
     * The stall's item handler as seen from above, the side a hopper feeding it would use.
     */
    static IItemHandler hopper(BlockPos at) { return Capabilities.ItemHandler.BLOCK.getCapability(alice.serverLevel(), at, Direction.UP); }

    @Test
    void j14PlayerShops() {
        loader.place(alice, "rangeseconomy:shop_stall", STALL);
        // Shops are keyed by dimension id and packed block position; the reclaim commands later
        // take the same key.
        String key = "minecraft:overworld:" + STALL.asLong();
        assertEquals(key + " | used slots: 0/54 | priced item types: 0\nYour shops: 1", run(alice, "range myshops"));
        loader.use(alice, STALL);
        shown(ShopScreen.class);

        // The stock chest: bread moved from the hand into slot 0, then its "Shop price list" button.
        run(alice, "range shop inventory");
        assertInstanceOf(ChestMenu.class, alice.containerMenu);
        // 54 stock slots plus the player's 36, so player slots start at 54 and hotbar slot 0 is
        // menu slot 81.
        assertEquals(90, alice.containerMenu.slots.size());
        loader.hold(alice, "minecraft:bread", 20);
        // Picks up the held bread from hotbar slot 0 and then drops it into stock slot 0.
        loader.click(alice, 81);
        loader.click(alice, 0);
        Screen chest = Minecraft.getInstance().screen;
        assertInstanceOf(ContainerScreen.class, chest);
        // The chest GUI is 176x222 and centred, so this click lands 190 pixels right of its left
        // edge, outside the chest panel, where the price-list button sits.
        Minecraft.getInstance().click((chest.width - 176) / 2 + 190, (chest.height - 222) / 2 + 20);
        assertTrue(shown(ShopScreen.class).contains("Bread - $UNPRICED each\nStock: 20"));
        // Leaving the stock chest for the price list closes the server-side container.
        assertEquals(alice.inventoryMenu, alice.containerMenu);

        // A hopper may add stock but take none.
        IItemHandler handler = hopper(STALL);
        assertTrue(handler.insertItem(1, new ItemStack(item("minecraft:apple"), 10), false).isEmpty());
        // Extraction is refused and insertion accepted, so slot 0 still holds all 20 bread.
        assertTrue(handler.extractItem(0, 5, false).isEmpty());
        assertEquals(20, handler.getStackInSlot(0).getCount());

        // Viewing replies with no chat text; the shop appears as a screen.
        assertEquals("", run(alice, "range shop view"));
        run(alice, "range shop setprice 0 5");
        assertTrue(shown(ShopScreen.class).contains("Bread - $5 each\nStock: 20"));
        run(alice, "range shop browse");
        String customer = shown(ShopScreen.class);
        // The apples have no price yet, so customers are not shown them.
        assertTrue(customer.contains("Bread - $5") && !customer.contains("Apple"));
        Minecraft.getInstance().setScreen(null);
        run(alice, "range commerce open shop");
        shown(ShopScreen.class);

        // A customer pays from carried money into the owner's bank.
        assertEquals("Withdrew $100. Carried: $100", run(bob, "range withdraw 100"));
        loader.use(bob, STALL);
        // Only 20 bread are stocked, so 21 is refused.
        assertEquals("Not enough priced stock available.", run(bob, "range shop buy 0 21"));
        // Slot 1 holds the unpriced apples, so this buy is refused with the stale-price message.
        assertEquals("The item or its price changed. Refresh the shop before purchasing.", run(bob, "range shop buy 1 1"));
        // 4 bread at $5 each make the $20 that is credited to alice's bank.
        assertEquals("Purchased 4 x Bread for $20", run(bob, "range shop buy 0 4"));
        assertEquals(4, count(bob, "minecraft:bread"));
        assertEquals("Balance: $1020", run(alice, "range balance"));
        assertEquals(16, handler.getStackInSlot(0).getCount());
        assertEquals("Only the shop owner or an admin of a server shop can open its stock.", run(bob, "range shop inventory"));

        // Breaking: never by a stranger, never while stocked; explosions spare a stocked stall.
        assertFalse(loader.breakBlock(bob, STALL));
        assertFalse(loader.breakBlock(alice, STALL));
        // The list must be mutable: the detonation handler removes protected positions from it.
        List<BlockPos> hit = new ArrayList<>(List.of(STALL, new BlockPos(20, 63, 20)));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(alice.serverLevel(), hit, new ArrayList<>()));
        assertEquals(List.of(new BlockPos(20, 63, 20)), hit);

        // An operator turns an empty stall into a server shop; an empty stall may be broken.
        BlockPos empty = new BlockPos(-3, 64, 3);
        loader.place(alice, "rangeseconomy:shop_stall", empty);
        loader.use(alice, empty);
        // The admin subcommand is not offered to non-operators at all.
        assertTrue(run(bob, "range shop admin").startsWith("Unknown or incomplete command"));
        assertTrue(run(alice, "range shop admin").startsWith("Converted the empty stall to a server admin shop."));
        assertFalse(loader.breakBlock(bob, empty));
        assertTrue(loader.breakBlock(alice, empty));
        // The broken empty stall is gone, so only the stocked STALL is still counted.
        assertTrue(run(alice, "range myshops").endsWith("Your shops: 1"));
        // The stall's stock is in the stall itself, so both reclaim commands find nothing for
        // alice.
        assertEquals("You do not own stocked items at that stall.", run(alice, "range reclaimshop 3 64 3"));
        assertEquals("No owned stock at that shop.", run(alice, "range reclaimshopkey " + key));
    }

    @Test
    void j15Auctions() {
        alice.setPos(0.5, 64, 0.5);
        bob.setPos(0.5, 64, 0.5);
        loader.place(alice, "rangeseconomy:auction_house", HOUSE);
        loader.use(alice, HOUSE);
        shown(CommerceScreen.class);
        loader.hold(alice, "minecraft:diamond", 10);
        // Four of the ten held diamonds go into the listing, which leaves six in hand.
        assertEquals("Auction #1 listed.", run(alice, "range auction sell 50 4"));
        assertEquals(6, alice.getMainHandItem().getCount());
        assertTrue(shown(CommerceScreen.class).contains("#1 Diamond x4"));
        assertEquals("#1 Diamond x4 $50", run(bob, "range auction list"));
        run(bob, "range withdraw 60");
        // Bob carries $60 and pays $50 for the listing.
        assertEquals("Auction purchase complete.", run(bob, "range auction buy 1"));
        assertEquals(4, count(bob, "minecraft:diamond"));
        // The $50 sale goes to alice's bank: 1020 + 50 = 1070.
        assertEquals("Balance: $1070", run(alice, "range balance"));

        assertEquals("Auction #2 listed.", run(alice, "range auction sell 9 1"));
        // A seller cannot buy her own listing.
        assertEquals("Auction purchase refused.", run(alice, "range auction buy 2"));
        assertEquals("Auction cancelled; item reclaimed.", run(alice, "range auction cancel 2"));
        assertEquals("Auction #3 listed.", run(alice, "range auction sell 7 1"));
        // A live listing cannot be reclaimed, only cancelled; the reply is empty.
        assertEquals("", run(alice, "range auction reclaim 3"));
        long now = loader.server.overworld().getGameTime();
        // Advancing the game clock by 168,000 ticks puts listing #3 past its expiry.
        loader.server.overworld().setGameTime(now + 168_000);
        assertEquals("#3 Diamond x1 $7 EXPIRED", run(alice, "range auction list"));
        assertEquals("Auction purchase refused.", run(bob, "range auction buy 3"));
        assertEquals("Expired auction reclaimed.", run(alice, "range auction reclaim 3"));
        // The hand went 6 to 5 to 6 to 5 to 6 through listing #2, its cancel, listing #3 and its
        // reclaim.
        assertEquals(6, alice.getMainHandItem().getCount());

        // Away from an auction house only one's own listings may be seen.
        bob.setPos(40.5, 64, 40.5);
        loader.hold(bob, "minecraft:stone", 5);
        assertEquals("", run(bob, "range auction list"));
        // The listing is refused away from the house, and bob keeps all five stone.
        assertEquals("", run(bob, "range auction sell 5 1"));
        assertEquals(5, bob.getMainHandItem().getCount());
        assertEquals("Stand near an auction house.", run(bob, "range commerce open auction"));
        Minecraft.getInstance().setScreen(null);
        run(alice, "range myauctions");
        shown(CommerceScreen.class);
        run(alice, "range commerce open auction");
        shown(CommerceScreen.class);

        // The audit shows the stall the operator right-clicked.
        assertTrue(run(bob, "range testcommerce").startsWith("Unknown or incomplete command"));
        assertTrue(run(alice, "range testcommerce").contains("Select a stall by right-clicking it"));
        loader.place(alice, "rangeseconomy:shop_stall", new BlockPos(-1, 64, 3));
        loader.use(alice, new BlockPos(-1, 64, 3));
        String audit = run(alice, "range testcommerce");
        assertTrue(audit.contains("Selected stall: owner=" + alice.getUUID() + ", synthetic visitor manage=false, break=false"), audit);
        // Three listings so far, so the next ID is 4.
        assertTrue(audit.contains("Auction escrow: active=0, expired=0, invalid=0, your listings=0, next ID=4"), audit);
    }

    @Test
    void j15zManyListingsStillOpenTheAuctionHouse() {
        BlockPos house = new BlockPos(6, 64, -3);
        loader.place(alice, "rangeseconomy:auction_house", house);
        // 40 sellers with 32 listings each: the auction list passes 32767 characters.
        for (int s = 0; s < 40; s++) {
            ServerPlayer seller = loader.player("seller" + s);
            seller.setPos(6.5, 64, -1.5);
            loader.hold(seller, "minecraft:stone", 32);
            for (int i = 0; i < 32; i++) run(seller, "range auction sell 1 1");
        }
        alice.setPos(6.5, 64, -1.5);
        loader.use(alice, house);
        // Alice is still connected after the house opens, and the screen shows the list split into
        // pages.
        assertTrue(loader.server.getPlayerList().getPlayers().contains(alice));
        assertTrue(shown(CommerceScreen.class).contains("Page 1 / "));
        // Moves alice back for the tests that follow.
        alice.setPos(0.5, 64, 0.5);
    }

    @Test
    void j16Trades() {
        ServerPlayer carol = loader.player("carol"), dave = loader.player("dave");
        for (ServerPlayer p : List.of(alice, bob, carol, dave)) p.setPos(0.5, 64, 0.5);
        assertEquals("Trade request sent to alice.", run(bob, "range trade alice"));
        // Reading a player's messages takes the text the player has received.
        assertEquals("bob wants to trade. Use /range trade accept or /range trade decline.", TestHost.messages(alice));
        assertEquals("Trade request declined.", run(alice, "range trade decline"));
        // A declined request cannot be accepted afterwards.
        assertEquals("Trade request expired. Ask the other player to send a new one.", run(alice, "range trade accept"));

        // A sneaking right-click with an empty hand invites.
        run(alice, "range withdraw 50");
        run(bob, "range withdraw 5");
        EconomyData data = EconomyData.get(loader.server);
        // Wallets before the trade, for the net money check at the end.
        long walletA = data.wallet(alice.getUUID()), walletB = data.wallet(bob.getUUID());
        alice.getInventory().setItem(5, new ItemStack(item("minecraft:emerald"), 5));
        bob.getInventory().setItem(2, new ItemStack(item("minecraft:gold_ingot"), 3));
        // Empties the hand, since only an empty-handed sneaking interaction sends an invite.
        loader.hold(alice, "minecraft:air", 0);
        alice.setShiftKeyDown(true);
        loader.interact(alice, bob);
        alice.setShiftKeyDown(false);
        assertEquals("alice wants to trade. Use /range trade accept or /range trade decline.", TestHost.messages(bob));
        run(bob, "range trade accept");
        assertTrue(shown(ContainerScreen.class).contains("Trade with bob"));

        // Offers are chosen from the own inventory slots (hotbar slot n is menu slot 81 + n).
        loader.click(alice, 86);
        loader.click(bob, 83);
        // Bob's view of alice's offer starts at menu slot 37.
        assertEquals(5, bob.containerMenu.getSlot(37).getItem().getCount());
        // Clicking her offered stack inside the menu withdraws it, and bob's view empties.
        loader.click(alice, 10);
        assertTrue(bob.containerMenu.getSlot(37).getItem().isEmpty());
        loader.click(alice, 86);
        loader.click(alice, 6);
        // Slot 6 is a money step and slot 53 confirms; bob sees her $10 offer as confirmed.
        loader.click(alice, 53);
        assertEquals("Their offer: $10 | CONFIRMED", bob.containerMenu.getSlot(8).getItem().getHoverName().getString());
        // Bob changes his own money offer, which clears alice's confirmation.
        loader.click(bob, 5);
        assertEquals("Your offer: $10 | Not confirmed", alice.containerMenu.getSlot(0).getItem().getHoverName().getString());
        // A trade completes only once both sides confirm in turn.
        loader.click(alice, 53);
        loader.click(bob, 53);
        assertTrue(TestHost.messages(alice).endsWith("Trade completed successfully."));
        assertEquals(0, count(alice, "minecraft:emerald"));
        assertEquals(3, count(alice, "minecraft:gold_ingot"));
        assertEquals(5, count(bob, "minecraft:emerald"));
        assertEquals(alice.inventoryMenu, alice.containerMenu);
        // A net $9 moves from alice to bob: her $10 offer less the money bob's step added to his
        // side.
        assertEquals(walletA - 9, data.wallet(alice.getUUID()));
        assertEquals(walletB + 9, data.wallet(bob.getUUID()));

        run(carol, "range trade alice");
        run(alice, "range trade accept");
        // Cancelling closes both players' trade menus.
        assertEquals("Trade canceled.", run(alice, "range trade cancel"));
        assertEquals(alice.inventoryMenu, alice.containerMenu);
        assertEquals(carol.inventoryMenu, carol.containerMenu);

        run(dave, "range trade bob");
        run(bob, "range trade accept");
        assertInstanceOf(ChestMenu.class, bob.containerMenu);
        // Drains bob's earlier messages so the next read holds only the disconnect notice.
        TestHost.messages(bob);
        loader.leave(dave);
        assertEquals("Trade canceled: a player disconnected.", TestHost.messages(bob));
        assertEquals(bob.inventoryMenu, bob.containerMenu);
    }

    @Test
    void j26CommerceSurvivesARestart() throws Exception {
        alice.setPos(0.5, 64, 0.5);
        BlockPos stall = new BlockPos(-4, 64, -4), legacy = new BlockPos(1, 64, 4), house = new BlockPos(-4, 64, 1);
        loader.place(alice, "rangeseconomy:shop_stall", stall);
        loader.place(alice, "rangeseconomy:shop_stall", legacy);
        loader.place(alice, "rangeseconomy:auction_house", house);
        hopper(stall).insertItem(0, new ItemStack(item("minecraft:cookie"), 7), false);
        loader.use(alice, stall);
        run(alice, "range shop setprice 0 9");
        loader.hold(alice, "minecraft:stone", 3);
        String listed = run(alice, "range auction sell 11 3");
        // The reply holds only the listing number as digits, so stripping everything else gives
        // the ID.
        int id = Integer.parseInt(listed.replaceAll("\\D", ""));
        // Taken while the server runs; the registries are needed to save item stacks while it is
        // stopped.
        var registries = loader.server.registryAccess();
        loader.server.overworld().setGameTime(loader.server.overworld().getGameTime() + 168_000); // the listing expires
        loader.stopServer();

        // Stock kept in the older one-stack ledger, as an earlier version saved it.
        Path file = TestHost.world(loader).resolve("data/ranges_player_commerce.dat");
        // Reads the saved commerce data while the server is down, so the edit is not overwritten.
        CompoundTag root = NbtIo.readCompressed(file);
        ListTag shops = new ListTag();
        String otherKey = "minecraft:overworld:" + new BlockPos(100, 64, 100).asLong();
        // Two older entries: one at a placed stall and one at a position that has no stall, to
        // cover both reclaim commands.
        for (String key : List.of("minecraft:overworld:" + legacy.asLong(), otherKey)) {
            CompoundTag entry = new CompoundTag();
            entry.putString("key", key);
            entry.putString("seller", alice.getUUID().toString());
            // Five bricks at the placed stall and two at the other key, so seven in total once
            // both are reclaimed.
            entry.put("stack", new ItemStack(item("minecraft:bricks"), key.equals(otherKey) ? 2 : 5).save(registries));
            entry.putLong("price", 3);
            shops.add(entry);
        }
        // Puts the older ledger under "shops" in the saved data before restarting.
        root.getCompound("data").put("shops", shops);
        NbtIo.writeCompressed(root, file);

        loader.startServer();
        // The restart creates new player entities, so alice is fetched again.
        alice = loader.player("alice");
        // The expired listing and its state survive the restart.
        assertTrue(run(alice, "range auction list").contains("#" + id + " Stone x3 $11 EXPIRED"));
        loader.use(alice, stall);
        assertTrue(shown(ShopScreen.class).contains("Cookie - $9 each\nStock: 7"));
        // Both older entries are reported as awaiting migration.
        assertTrue(run(alice, "range myshops").contains("Older one-stack shops awaiting migration: 2."));
        assertEquals("Reclaimed 5 items from stall 1, 64, 4.", run(alice, "range reclaimshop 1 64 4"));
        assertEquals("Reclaimed 2 items from " + otherKey + ".", run(alice, "range reclaimshopkey " + otherKey));
        assertEquals(7, count(alice, "minecraft:bricks"));
        loader.hold(alice, "minecraft:stone", 1);
        // Auction IDs continue from the saved counter after the restart.
        assertEquals("Auction #" + (id + 1) + " listed.", run(alice, "range auction sell 1 1"));
    }
}
