/*
 * Builds the server-side chest screens for the bank and the market stations and handles their
 * clicks. open checks range and opens a ScreenMenu, whose 54 display slots refresh redraws from
 * per-menu state: page, search, category, selection, quantity and the register. Button clicks and
 * the map-based checkout both fill the register with a price and stack recorded at that moment.
 * checkoutInternal then re-reads the live catalog and rejects any entry whose price or stack has
 * changed. It tries the whole order on a copy of the inventory, charges the carried wallet, and
 * only then writes the copy back.
 */
package com.zalletec.rangeseconomy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only static helpers and the menu type; the private constructor keeps it from being
 * instantiated.
 */
public final class EconomyMenus {
    private EconomyMenus() {}

    /**
     * Display buttons are plain item stacks renamed through the custom-name component; nothing
     * else marks them, so clicks are told apart by slot number alone.
     */
    private static ItemStack button(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    public static void open(ServerPlayer player, String type, BlockPos pos) {
        // 64.0 is a squared distance, so the player must be within 8 blocks of the block's centre;
        // farther requests are dropped without a message.
        if (player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 64.0D) return;
        // The factory ignores its own player argument and binds the menu to the captured
        // ServerPlayer, which becomes the owner that later checks compare against.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ScreenMenu(id, inv, player, type, pos), Component.literal("Range's Economy - " + type)));
    }

    /**
     * A 9x6 chest menu whose top 54 slots are drawn buttons and listings rather than storage;
     * every clicked slot is mapped to an action by its index.
     */
    public static final class ScreenMenu extends ChestMenu {
        private final ServerPlayer owner;
        private final ServerLevel stationLevel;
        private final BlockPos station;
        private final String type;
        private final SimpleContainer display;
        /**
         * Maps a display slot (0-35) to the item listed there on the current page; it is rebuilt
         * on each refresh.
         */
        private final Map<Integer, Item> catalog = new HashMap<>();
        /**
         * Register quantities keyed by item registry id or by enchanted-book key, kept in
         * insertion order.
         */
        private final Map<String, Integer> cart = new LinkedHashMap<>();
        private final Map<String, ItemStack> cartStacks = new LinkedHashMap<>();
        /**
         * Price per unit recorded when an entry was added; checkout compares it against the live
         * price.
         */
        private final Map<String, Long> cartPrices = new LinkedHashMap<>();
        /**
         * Slot-to-book-key mapping for the current page, filled only on the enchanted-book screen.
         */
        private final Map<Integer, String> bookKeys = new HashMap<>();
        private String selectedKey;
        /**
         * Kept between 1 and 2304 by the quantity buttons.
         */
        private int quantity = 1;
        private int page = 0;
        private String search = "";
        private String category = "All";
        private static final int PAGE_SIZE = 36;
        private Item selected;
        /**
         * Set while a click is being handled, so that a nested click is ignored.
         */
        private boolean processing = false;

        ScreenMenu(int id, Inventory inv, ServerPlayer owner, String type, BlockPos station) {
            this(id, inv, owner, type, station, new SimpleContainer(54));
        }

        private ScreenMenu(int id, Inventory inv, ServerPlayer owner, String type, BlockPos station, SimpleContainer display) {
            // The display container supplies slots 0-53 over six rows; ChestMenu adds the player's
            // inventory slots after them.
            super(MenuType.GENERIC_9x6, id, inv, display, 6);
            this.owner = owner;
            this.type = type;
            this.display = display;
            this.stationLevel = owner.serverLevel();
            // An immutable copy keeps the station position fixed even if the caller's BlockPos is
            // mutable.
            this.station = station.immutable();
            // The display is filled here, before the menu is first sent to the client.
            refresh();
        }

        public String type() { return type; }

        public void setSearch(String term) {
            // Bank and shipping-crate screens have no listings, so a search there is ignored.
            if (type.equals("Bank") || type.equals("Shipping Crate")) return;
            // The term "__all__" clears the filter. Any other term is trimmed and lower-cased so
            // it matches the lower-cased ids and names in visibleItems.
            search = term.equals("__all__") ? "" : term.strip().toLowerCase(Locale.ROOT);
            if (search.length() > 48) search = search.substring(0, 48);
            // Page and selection are reset because the slot positions of the listings change with
            // the filter.
            page = 0; selected = null; selectedKey = null; refresh();
        }

        public void setCategory(String requested) {
            if (!type.equals("Building")) return;
            // Only "All" or a known building category is accepted; anything else leaves the
            // current category unchanged.
            if (!requested.equals("All") && !MarketPrices.BUILDING_CATEGORIES.contains(requested)) return;
            category = requested; page = 0; selected = null; selectedKey = null; refresh();
        }

        private List<Item> visibleItems() {
            List<Item> items = MarketPrices.items(type);
            // The list returned by MarketPrices.items is filtered in place, first by category and
            // then by search.
            if (type.equals("Building") && !category.equals("All")) items.removeIf(i -> !MarketPrices.buildingCategory(BuiltInRegistries.ITEM.getKey(i)).equals(category));
            if (search.isBlank()) return items;
            items.removeIf(item -> {
                String id = BuiltInRegistries.ITEM.getKey(item).toString().toLowerCase(Locale.ROOT);
                String name = new ItemStack(item).getHoverName().getString().toLowerCase(Locale.ROOT);
                // An item stays listed if either its registry id or its display name contains the
                // term; for example, "oak" keeps minecraft:oak_planks.
                return !id.contains(search) && !name.contains(search);
            });
            return items;
        }

        /**
         * Books are matched against their key only, not their display name.
         */
        private List<EnchantedCatalog.Entry> visibleBooks() { List<EnchantedCatalog.Entry> books = EnchantedCatalog.entries(owner); if (!search.isBlank()) books.removeIf(b -> !b.key().toLowerCase(Locale.ROOT).contains(search)); return books; }

        @Override public boolean stillValid(Player player) {
            // A non-server player (the client-side copy of the menu) is always treated as valid.
            if (!(player instanceof ServerPlayer serverPlayer)) return true;
            // The menu closes for anyone but the owner, after a dimension change, or beyond 8
            // blocks from the station's centre.
            if (serverPlayer != owner || serverPlayer.serverLevel() != stationLevel || serverPlayer.distanceToSqr(station.getX() + 0.5D, station.getY() + 0.5D, station.getZ() + 0.5D) > 64.0D) return false;
            BlockState state = stationLevel.getBlockState(station);
            // The block at the station must still be the one for this screen type; an unknown type
            // is never valid.
            return switch (type) {
                case "Bank" -> state.is(RangesEconomy.BANK.get());
                case "Shipping Crate" -> state.is(RangesEconomy.SHIPPING_CRATE.get());
                case "Building" -> state.is(RangesEconomy.MARKET.get());
                case "Ore" -> state.is(RangesEconomy.ORE_MARKET.get());
                case "Spawn Egg" -> state.is(RangesEconomy.EGG_MARKET.get());
                case "Enchanted Book" -> state.is(RangesEconomy.BOOK_MARKET.get());
                default -> false;
            };
        }

        public void refresh() {
            catalog.clear();
            bookKeys.clear();
            // All 54 slots and both slot maps are cleared first, so a listing from an earlier page
            // cannot stay visible or clickable.
            for (int i = 0; i < 54; i++) display.setItem(i, ItemStack.EMPTY);
            var money = EconomyData.get(owner.serverLevel().getServer());
            if (type.equals("Bank")) {
                display.setItem(4, button(Items.GOLD_INGOT, "Bank $" + money.balance(owner.getUUID()) + " | Carried $" + money.wallet(owner.getUUID())));
                // Quick amounts go into deposit slots 19-22 and withdraw slots 28-31, in the same
                // order that clicked reads them.
                long[] quick = {1, 10, 100, 1000};
                for (int i = 0; i < quick.length; i++) {
                    display.setItem(19 + i, button(Items.EMERALD, "Deposit $" + quick[i]));
                    display.setItem(28 + i, button(Items.GOLD_INGOT, "Withdraw $" + quick[i]));
                }
                display.setItem(40, button(Items.EMERALD_BLOCK, "Deposit all carried money"));
                display.setItem(49, button(Items.GOLD_BLOCK, "Withdraw as much as possible"));
            } else {
                List<Item> items = type.equals("Enchanted Book") ? List.of() : visibleItems();
                List<EnchantedCatalog.Entry> books = type.equals("Enchanted Book") ? visibleBooks() : List.of();
                int total = type.equals("Enchanted Book") ? books.size() : items.size();
                // Integer division gives the last page index: 37 listings give (37-1)/36 = 1, so
                // two pages. With 0 listings, (0-1)/36 is 0, which leaves one empty page. The page
                // is clamped in case the filtered list has shrunk.
                int maxPage = Math.max(0, (total - 1) / PAGE_SIZE); page = Math.min(page, maxPage);
                int start = page * PAGE_SIZE;
                for (int i = 0; i < PAGE_SIZE && start + i < total; i++) {
                    EnchantedCatalog.Entry book = type.equals("Enchanted Book") ? books.get(start + i) : null;
                    Item item = book == null ? items.get(start + i) : Items.ENCHANTED_BOOK;
                    // Listings fill slots 0-35 and never overlap the controls from slot 36 on.
                    catalog.put(i, item);
                    // Book listings rename a copy of the entry's stack rather than book.stack()
                    // itself.
                    ItemStack stack = book == null ? new ItemStack(item) : book.stack().copy(); if (book != null) bookKeys.put(i, book.key());
                    String title = book == null ? stack.getHoverName().getString() : book.key() + " \u2014 " + book.displayName();
                    // The price shown is the unit price, from MarketPrices for items and from the
                    // entry for books.
                    stack.set(DataComponents.CUSTOM_NAME, Component.literal(title + " | $" + (book == null ? MarketPrices.price(type, item) : book.price()) + " each"));
                    display.setItem(i, stack);
                }
                display.setItem(36, button(Items.ARROW, "Previous page")); display.setItem(37, button(Items.PAPER, "Page: " + (page + 1) + "/" + (maxPage + 1) + " | " + (type.equals("Building") ? category + " | " : "") + "Listings: " + total)); display.setItem(44, button(Items.ARROW, "Next page"));
                display.setItem(45, button(Items.REDSTONE, "Quantity -10"));
                display.setItem(46, button(Items.REDSTONE, "Quantity -1"));
                display.setItem(47, button(Items.PAPER, "Quantity: " + quantity));
                display.setItem(48, button(Items.EMERALD, "Quantity +1"));
                display.setItem(49, button(Items.EMERALD, "Quantity +10"));
                display.setItem(50, button(Items.CHEST, "Add selected item to register"));
                display.setItem(51, button(Items.BARRIER, "Clear register"));
                // The count is the sum of all register quantities. The total is Long.MAX_VALUE
                // when total() finds an invalid price or an overflow.
                display.setItem(52, button(Items.BOOK, "Register: " + cart.values().stream().mapToInt(Integer::intValue).sum() + " items | $" + total()));
                display.setItem(53, button(Items.GOLD_INGOT, "Buy everything | Carried $" + money.wallet(owner.getUUID())));
            }
            // Sends the rebuilt display slots to the client.
            broadcastChanges();
        }

        // Long.MAX_VALUE marks an invalid price or an overflowing total.
        private long total() { long total = 0L; for (var e : cart.entrySet()) { long price = cartPrices.getOrDefault(e.getKey(), 0L); if (price <= 0 || e.getValue() > Long.MAX_VALUE / price || total > Long.MAX_VALUE - price * e.getValue()) return Long.MAX_VALUE; total += price * e.getValue(); } return total; }

        @Override public void clicked(int slot, int button, ClickType clickType, Player player) {
            // Only slots 0-53 are handled, and super.clicked is never called, so clicks never move
            // stacks in the display or in the player's inventory.
            if (processing || slot < 0 || slot >= 54 || player != owner) return;
            if (!stillValid(owner)) { owner.closeContainer(); return; }
            // processing is cleared in finally, so an exception cannot leave the menu ignoring
            // every later click.
            processing = true;
            try {
                var money = EconomyData.get(owner.serverLevel().getServer());
                if (type.equals("Bank")) {
                    long[] quick = {1, 10, 100, 1000};
                    // Withdrawals are limited by the wallet limit. "Withdraw as much as possible"
                    // takes the smaller of the bank balance and the room left under the limit:
                    // with a limit of 5000, a wallet of 4200 and a balance of 300, that is
                    // min(300, 800) = 300.
                    if (slot >= 19 && slot <= 22) money.deposit(owner.getUUID(), quick[slot - 19]);
                    else if (slot >= 28 && slot <= 31) money.withdraw(owner.getUUID(), quick[slot - 28], MarketPrices.walletLimit());
                    else if (slot == 40) money.deposit(owner.getUUID(), money.wallet(owner.getUUID()));
                    else if (slot == 49) money.withdraw(owner.getUUID(), Math.min(money.balance(owner.getUUID()), Math.max(0L, MarketPrices.walletLimit() - money.wallet(owner.getUUID()))), MarketPrices.walletLimit());
                } else if (catalog.containsKey(slot)) { selected = catalog.get(slot); selectedKey = bookKeys.getOrDefault(slot, BuiltInRegistries.ITEM.getKey(selected).toString());
                } else if (slot == 36) page = Math.max(0, page - 1);
                else if (slot == 44) page = Math.min(page + 1, Math.max(0, ((type.equals("Enchanted Book") ? visibleBooks().size() : visibleItems().size()) - 1) / PAGE_SIZE));
                else if (slot == 45) quantity = Math.max(1, quantity - 10);
                else if (slot == 46) quantity = Math.max(1, quantity - 1);
                else if (slot == 48) quantity = Math.min(2304, quantity + 1);
                else if (slot == 49) quantity = Math.min(2304, quantity + 10);
                else if (slot == 50 && selected != null && selectedKey != null) { cart.merge(selectedKey, quantity, (old, added) -> Math.min(2304, old + added)); if (type.equals("Enchanted Book")) { for (var book : EnchantedCatalog.entries(owner)) if (book.key().equals(selectedKey)) { cartStacks.put(selectedKey, book.stack().copy()); cartPrices.put(selectedKey, book.price()); break; } } else { cartStacks.put(selectedKey, new ItemStack(selected)); cartPrices.put(selectedKey, MarketPrices.price(type, selected)); }
                } else if (slot == 51) { cart.clear(); cartStacks.clear(); cartPrices.clear();
                } else if (slot == 53) checkoutInternal(money);
                // Every accepted click redraws the screen, even on a slot with no action. Adding
                // to the register records the price and stack at that moment, and buying relies on
                // that record.
                refresh();
            } finally { processing = false; }
        }

        /**
         * Replaces the register with the requested map and buys it at once. Any invalid entry
         * rejects the whole request.
         */
        public boolean checkout(Map<String, Integer> requested) {
            if (!stillValid(owner)) return false;
            var money = EconomyData.get(owner.serverLevel().getServer());
            cart.clear(); cartStacks.clear(); cartPrices.clear();
            for (var entry : requested.entrySet()) {
                String key = entry.getKey();
                Integer amount = entry.getValue();
                // A null key or amount, or a negative amount, rejects the request. A zero amount
                // is accepted but adds nothing to the total.
                if (key == null || amount == null || amount < 0) return rejected();
                if (type.equals("Enchanted Book")) {
                    EnchantedCatalog.Entry book = null; for (var e : EnchantedCatalog.entries(owner)) if (e.key().equals(key)) { book = e; break; }
                    if (book == null) return rejected(); cartStacks.put(key, book.stack().copy()); cartPrices.put(key, book.price());
                } else {
                    // An item key must parse as a registry id, name a registered item, have a
                    // positive price and be listed for this screen type.
                    ResourceLocation id = ResourceLocation.tryParse(key); if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return rejected(); Item item = BuiltInRegistries.ITEM.get(id); long price = MarketPrices.price(type, item); if (price <= 0 || !MarketPrices.items(type).contains(item)) return rejected(); cartStacks.put(key, new ItemStack(item)); cartPrices.put(key, price);
                }
                // Amounts are stored as given. An overflowing total is caught by total(), which
                // makes checkout fail.
                cart.put(key, amount);
            }
            boolean result = checkoutInternal(money);
            refresh();
            return result;
        }

        /** An invalid request leaves the register empty, and shown so, instead of a partial order. */
        private boolean rejected() {
            cart.clear(); cartStacks.clear(); cartPrices.clear();
            refresh();
            return false;
        }

        /**
         * Returns true only when the wallet was charged and every item was placed. Every earlier
         * return leaves the inventory and wallet untouched.
         */
        private boolean checkoutInternal(EconomyData money) {
            // Validity is checked again because the click path also reaches this method.
            if (!stillValid(owner)) return false;
            for (var entry : cart.entrySet()) {
                String key = entry.getKey();
                long livePrice; ItemStack liveStack;
                if (type.equals("Enchanted Book")) {
                    EnchantedCatalog.Entry book = null; for (var e : EnchantedCatalog.entries(owner)) if (e.key().equals(key)) { book = e; break; }
                    if (book == null) return false; livePrice = book.price(); liveStack = book.stack();
                } else {
                    ResourceLocation id = ResourceLocation.tryParse(key); if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return false; Item item = BuiltInRegistries.ITEM.get(id); if (!MarketPrices.items(type).contains(item)) return false; livePrice = MarketPrices.price(type, item); liveStack = new ItemStack(item);
                }
                // Each entry must still exist, cost at least 1, match its recorded price, and have
                // the same item and components as its recorded stack. Otherwise the purchase stops
                // without a message.
                if (livePrice < 1 || livePrice != cartPrices.getOrDefault(key, -1L) || !ItemStack.isSameItemSameComponents(liveStack, cartStacks.getOrDefault(key, ItemStack.EMPTY))) return false;
            }
            long total = total();
            // One message covers an empty register, an invalid or overflowing total, and a wallet
            // that cannot pay.
            if (total <= 0 || total == Long.MAX_VALUE || money.wallet(owner.getUUID()) < total) { owner.sendSystemMessage(Component.literal("Register empty or insufficient carried money.")); return false; }
            Inventory inventory = owner.getInventory();
            // Fill a copy of the main inventory first so nothing is given unless the whole order fits.
            List<ItemStack> scratch = new ArrayList<>();
            // Only the main inventory slots are copied and filled, never armour or offhand.
            for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) scratch.add(inventory.getItem(i).copy());
            for (var entry : cart.entrySet()) {
                int remaining = entry.getValue();
                ItemStack template = cartStacks.get(entry.getKey());
                if (template == null || template.isEmpty()) return false;
                for (int i = 0; i < scratch.size() && remaining > 0; i++) {
                    ItemStack stored = scratch.get(i);
                    if (!stored.isEmpty() && ItemStack.isSameItemSameComponents(stored, template)) {
                        // Matching stacks are topped up first, to the smaller of the item's stack
                        // size and the inventory's limit. For 100 stone with one slot holding 60,
                        // 4 go there.
                        int move = Math.min(remaining, Math.min(stored.getMaxStackSize(), inventory.getMaxStackSize()) - stored.getCount());
                        if (move > 0) { stored.grow(move); remaining -= move; }
                    }
                }
                for (int i = 0; i < scratch.size() && remaining > 0; i++) {
                    if (scratch.get(i).isEmpty()) {
                        // What is left goes into empty slots a full stack at a time; in the stone
                        // example, 64 and then 32.
                        int move = Math.min(remaining, Math.min(template.getMaxStackSize(), inventory.getMaxStackSize()));
                        ItemStack created = template.copy(); created.setCount(move); scratch.set(i, created); remaining -= move;
                    }
                }
                // If any entry cannot fully fit, the order is refused before any money is taken.
                if (remaining > 0) { owner.sendSystemMessage(Component.literal("Not enough inventory space for the whole order.")); return false; }
            }
            // The wallet is charged before the inventory is written, so a failed payment gives
            // nothing.
            if (!money.payWallet(owner.getUUID(), total)) return false;
            // Writes back every copied slot, including slots the order did not touch.
            for (int i = 0; i < scratch.size(); i++) inventory.setItem(i, scratch.get(i));
            // The register is emptied only after a successful purchase.
            cart.clear(); cartStacks.clear(); cartPrices.clear();
            owner.sendSystemMessage(Component.literal("Purchased your register for $" + total + "."));
            return true;
        }

        /**
         * Shift-click moves nothing out of or into the display.
         */
        @Override public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
    }
}
