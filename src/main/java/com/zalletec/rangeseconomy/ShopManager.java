/*
 * Keeps every player-stocked shop stall in one saved-data instance, keyed by dimension and packed
 * block position, and each shop holds a 54-slot stock container plus a per-item price list. A
 * player first selects a stall with select(), which records the choice in SELECTED and sends a
 * text storefront. openStorefront() also records in QUOTED what each product index meant at that
 * moment. setPrice() and buy() rebuild the product list and refuse to act unless the chosen index
 * still matches that quote, so a command only ever acts on the item and price the player last saw.
 * Hoppers and pipes reach the stock through automationHandler(), which can add items but never
 * take them out. Placement, logout and removal events keep the records and the per-player maps
 * current.
 */
package com.zalletec.rangeseconomy;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

/** Owner-stocked community stalls. */
public final class ShopManager extends SavedData {
    /**
     * Key of this data inside the overworld's data storage; changing it would leave existing saves
     * unread.
     */
    private static final String STORAGE = "ranges_shops_54";
    /**
     * Player UUID to the id of the stall that player last selected. selected() drops an entry once
     * the player is out of reach or the stall is gone, and logout, removal of that stall and a new
     * selection also replace or drop it.
     */
    static final Map<UUID, String> SELECTED = new HashMap<>();
    /**
     * Per player, product index to the item and price shown in the last storefront. A command
     * index is honoured only while it still matches this, and the map is cleared on selection,
     * logout and removal, and for everyone on admin conversion.
     */
    private static final Map<UUID, Map<Integer, QuotedProduct>> QUOTED = new HashMap<>();

    /**
     * Insertion order is kept, so save() and listOwned() walk shops in the order they were
     * recorded.
     */
    private final Map<String, Shop> shops = new LinkedHashMap<>();
    private ShopManager() {}

    private static ShopManager get(ServerPlayer player) { return get(player.serverLevel()); }
    /**
     * Every dimension shares the single instance stored with the overworld, so stalls anywhere
     * live in one map; computeIfAbsent loads it from disk or creates it on first use.
     */
    private static ShopManager get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(ShopManager::new, ShopManager::load), STORAGE);
    }

    /**
     * Shop key such as "minecraft:overworld:" followed by the packed position long; position()
     * reverses this for the player's current dimension.
     */
    private static String id(ServerLevel level, BlockPos at) { return level.dimension().location() + ":" + at.asLong(); }
    private static void say(ServerPlayer player, String text) { player.sendSystemMessage(Component.literal(text)); }

    private static final int SIZE = 54; // six-row community stall stock

    /**
     * Inner rather than static so that its Stock can reach this instance's shop map and
     * setDirty().
     */
    private final class Shop {
        final UUID owner; final Stock inventory;
        final List<Price> prices = new ArrayList<>();
        Shop(UUID owner, String id) { this.owner = owner; inventory = new Stock(id); }
    }

    /**
     * Any change to the contents calls setChanged(), which marks the saved data dirty, so edits
     * made through the chest menu or setItem are written on the next save.
     */
    private final class Stock extends SimpleContainer {
        private final String id;
        private Stock(String id) { super(SIZE); this.id = id; }
        @Override public void setChanged() { super.setChanged(); setDirty(); }
        /**
         * Keeps an open stock menu alive only while the player is within 8 blocks of the stall
         * centre (squared distance 64), the block is still a stall, the shop is still recorded and
         * the player may still manage it; non-server players are not checked.
         */
        @Override public boolean stillValid(Player player) {
            if (!(player instanceof ServerPlayer sp)) return true;
            BlockPos at = position(sp, id);
            return at != null && sp.distanceToSqr(at.getX() + .5, at.getY() + .5, at.getZ() + .5) <= 64
                    && sp.serverLevel().getBlockState(at).is(RangesEconomy.SHOP_STALL.get())
                    && shops.containsKey(id) && canManage(sp, shops.get(id));
        }
    }

    /**
     * The shared admin UUID marks a server-run shop rather than a player's.
     */
    private static boolean isAdmin(Shop shop) { return shop.owner.equals(EconomyData.ADMIN_OWNER); }
    /**
     * A player shop is managed only by its owner; an admin shop by anyone with gamemaster
     * permission. Operators get no rights over player shops here.
     */
    private static boolean canManage(ServerPlayer player, Shop shop) {
        return shop.owner.equals(player.getUUID()) || (isAdmin(shop)
                && player.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS));
    }

    /** Price per single item matching the exemplar. */
    private record Price(ItemStack exemplar, long amount) {}

    /**
     * Rebuilds shops from the "shops" list. Slot indices outside 0..SIZE-1 are ignored, prices
     * with an empty item or an amount of zero or less are dropped, and price items are reduced to
     * a count of 1 so that matching compares only item and components.
     */
    private static ShopManager load(CompoundTag tag, HolderLookup.Provider lookup) {
        ShopManager data = new ShopManager();
        for (Tag t : tag.getList("shops", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            try {
                String id = entry.getString("id");
                // UUID.fromString throws IllegalArgumentException on a bad owner string, which the
                // catch below turns into skipping only this entry.
                Shop shop = data.new Shop(UUID.fromString(entry.getString("owner")), id);
                for (Tag item : entry.getList("inventory", Tag.TAG_COMPOUND)) {
                    CompoundTag slot = (CompoundTag) item;
                    int index = slot.getInt("slot");
                    if (index >= 0 && index < SIZE)
                        shop.inventory.setItem(index, ItemStack.parseOptional(lookup, slot.getCompound("item")));
                }
                for (Tag item : entry.getList("prices", Tag.TAG_COMPOUND)) {
                    CompoundTag price = (CompoundTag) item;
                    ItemStack exemplar = ItemStack.parseOptional(lookup, price.getCompound("item"));
                    long amount = price.getLong("amount");
                    if (!exemplar.isEmpty() && amount > 0) shop.prices.add(new Price(exemplar.copyWithCount(1), amount));
                }
                data.shops.put(id, shop);
            } catch (IllegalArgumentException malformed) {
                // A corrupt shop must not prevent the rest of server storage from loading.
            }
        }
        return data;
    }

    /**
     * Mirror of load(): only non-empty slots are written, each with its slot index, followed by
     * every price as item plus amount.
     */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag all = new ListTag();
        for (Map.Entry<String, Shop> entry : shops.entrySet()) {
            Shop shop = entry.getValue();
            CompoundTag row = new CompoundTag();
            row.putString("id", entry.getKey()); row.putString("owner", shop.owner.toString());
            ListTag inventory = new ListTag();
            for (int i = 0; i < SIZE; i++) {
                ItemStack item = shop.inventory.getItem(i);
                if (!item.isEmpty()) {
                    CompoundTag slot = new CompoundTag(); slot.putInt("slot", i);
                    slot.put("item", item.save(lookup)); inventory.add(slot);
                }
            }
            row.put("inventory", inventory);
            ListTag prices = new ListTag();
            for (Price price : shop.prices) {
                CompoundTag p = new CompoundTag(); p.put("item", price.exemplar.save(lookup));
                p.putLong("amount", price.amount); prices.add(p);
            }
            row.put("prices", prices); all.add(row);
        }
        tag.put("shops", all); return tag;
    }

    /**
     * Returns null when the key belongs to another dimension than the player's level or its number
     * does not parse, so a stall elsewhere counts as not found.
     */
    private static BlockPos position(ServerPlayer player, String id) {
        String prefix = player.serverLevel().dimension().location() + ":";
        if (!id.startsWith(prefix)) return null;
        try { return BlockPos.of(Long.parseLong(id.substring(prefix.length()))); }
        catch (NumberFormatException ex) { return null; }
    }

    /**
     * A selection holds only while the player is within reach and the stall block still stands.
     * For example, standing 9 blocks from the centre gives 81 > 64, which clears the selection and
     * returns null.
     */
    private static BlockPos selected(ServerPlayer player) {
        String id = SELECTED.get(player.getUUID());
        if (id == null) return null;
        BlockPos at = position(player, id);
        if (at != null && player.distanceToSqr(at.getX()+.5, at.getY()+.5, at.getZ()+.5) <= 64
                && player.serverLevel().getBlockState(at).is(RangesEconomy.SHOP_STALL.get())) return at;
        SELECTED.remove(player.getUUID()); return null;
    }

    /**
     * Null when there is no valid selection or the stall has no shop record.
     */
    private static Shop current(ServerPlayer player) {
        BlockPos at = selected(player); return at == null ? null : get(player).shops.get(id(player.serverLevel(), at));
    }

    /** Selects the stall and opens its storefront; an unrecorded stall is adopted by the land claim owner. */
    public static void select(ServerPlayer player, BlockPos at) {
        String key = id(player.serverLevel(), at);
        ShopManager data = get(player);
        PlayerCommerce.importLegacy(player, at);
        Shop shop = data.shops.get(key);
        // An unrecorded stall is given to the land-claim owner. With no claim owner the player
        // gets a message and nothing is selected.
        if (shop == null) {
            UUID landOwner = EconomyData.get(player.serverLevel().getServer()).claimOwner(player.serverLevel(), at);
            if (landOwner == null) { say(player, "This old shop has no owner. Have its original owner place a new shop."); return; }
            shop = data.new Shop(landOwner, key);
            data.shops.put(key, shop); data.setDirty();
            // The automation handler returns null for unrecorded stalls, so capabilities are
            // invalidated to make hoppers query it again now that a record exists.
            player.serverLevel().invalidateCapabilities(at);
        }
        // Dropping the old quotes means indices shown for a previous stall cannot be used here,
        // before the new storefront fills them again.
        SELECTED.put(player.getUUID(), key); QUOTED.remove(player.getUUID());
        openStorefront(player);
    }

    /**
     * Removes the per-player static state so the maps do not keep entries for players who have
     * left.
     */
    @SubscribeEvent public static void leave(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().getUUID(); SELECTED.remove(uuid); QUOTED.remove(uuid);
    }

    /** Records the placing player as owner of a newly placed stall. */
    public static void claimPlacement(ServerPlayer player, BlockPos at) {
        // Ignored unless a stall really stands there, and an existing record is never overwritten,
        // so a new placement cannot take over a shop.
        if (!player.serverLevel().getBlockState(at).is(RangesEconomy.SHOP_STALL.get())) return;
        ShopManager data = get(player);
        String id = id(player.serverLevel(), at);
        if (data.shops.containsKey(id)) return;
        data.shops.put(id, data.new Shop(player.getUUID(), id));
        data.setDirty();
        player.serverLevel().invalidateCapabilities(at);
    }

    /**
     * Lowest priority lets other handlers cancel the placement first; cancelled placements and
     * non-player placers create no record.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getPlacedBlock().is(RangesEconomy.SHOP_STALL.get())) claimPlacement(player, event.getPos());
    }

    /** Imports a legacy single-stack stall; returns false if the stall is already recorded. */
    public static boolean importOld(ServerPlayer player, BlockPos at, UUID owner, ItemStack oldStock, long price) {
        ShopManager data = get(player); String key = id(player.serverLevel(), at);
        if (data.shops.containsKey(key)) return false;
        Shop shop = data.new Shop(owner, key);
        if (!oldStock.isEmpty()) {
            shop.inventory.setItem(0, oldStock.copy());
            if (price > 0) shop.prices.add(new Price(oldStock.copyWithCount(1), price));
        }
        data.shops.put(key, shop); data.setDirty();
        player.serverLevel().invalidateCapabilities(at);
        return true;
    }

    /** Exposed independently of GUIs: hoppers/pipes can only add stock, never extract purchases. */
    public static IItemHandler automationHandler(ServerLevel level, BlockPos at) {
        ShopManager data = get(level); String key = id(level, at);
        if (!data.shops.containsKey(key)) return null;
        return new IItemHandler() {
            private Shop shop() { return data.shops.get(key); }
            @Override public int getSlots() { return SIZE; }
            @Override public ItemStack getStackInSlot(int slot) {
                Shop current = shop();
                // Copies are returned so callers cannot change stock by mutating the stack they
                // read.
                return current == null || slot < 0 || slot >= SIZE
                        ? ItemStack.EMPTY : current.inventory.getItem(slot).copy();
            }
            // Accepts into an empty slot or onto the same item with the same components. The room
            // is min(64, the incoming max stack, the existing max stack) minus what is already
            // there. For example, 40 of a 64-stack item plus 30 offered gives 24 accepted and 6
            // returned. A simulated call computes the same result without changing anything.
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                Shop current = shop();
                if (current == null || stack.isEmpty() || slot < 0 || slot >= SIZE) return stack;
                ItemStack existing = current.inventory.getItem(slot);
                if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack))
                    return stack;
                int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
                if (!existing.isEmpty()) limit = Math.min(limit, existing.getMaxStackSize());
                int accepted = Math.min(stack.getCount(), Math.max(0, limit - existing.getCount()));
                if (accepted <= 0) return stack;
                if (!simulate) {
                    ItemStack updated = existing.isEmpty()
                            ? stack.copyWithCount(accepted)
                            : existing.copy();
                    if (!existing.isEmpty()) updated.grow(accepted);
                    // setItem goes through the Stock, so the saved data is marked dirty.
                    current.inventory.setItem(slot, updated);
                }
                return accepted == stack.getCount() ? ItemStack.EMPTY
                        : stack.copyWithCount(stack.getCount() - accepted);
            }
            // Extraction always yields nothing, so automation cannot pull items out of the shop
            // without paying.
            @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return ItemStack.EMPTY;
            }
            @Override public int getSlotLimit(int slot) { return 64; }
            @Override public boolean isItemValid(int slot, ItemStack stack) {
                return slot >= 0 && slot < SIZE && !stack.isEmpty();
            }
        };
    }

    /** Removal is allowed only when the shop is empty. */
    public static boolean containsStock(ServerLevel level, BlockPos at) {
        Shop shop = get(level).shops.get(id(level, at));
        if (shop == null) return false;
        for (int slot = 0; slot < SIZE; slot++) if (!shop.inventory.getItem(slot).isEmpty()) return true;
        return false;
    }

    /** The owner recorded for the stall, or null when it has no record. */
    static UUID owner(ServerLevel level, BlockPos at) {
        Shop shop = get(level).shops.get(id(level, at));
        return shop == null ? null : shop.owner;
    }

    /**
     * False for unrecorded stalls, for players who cannot manage the shop, and while any stock
     * remains.
     */
    public static boolean mayRemove(ServerPlayer player, BlockPos at) {
        Shop shop = get(player).shops.get(id(player.serverLevel(), at));
        return shop != null && canManage(player, shop) && !containsStock(player.serverLevel(), at);
    }

    public static void removed(ServerPlayer player, BlockPos at) {
        String key = id(player.serverLevel(), at); ShopManager data = get(player);
        // The record is deleted only if it holds no stock. The capability refresh and the cleanup
        // of selection and quotes happen either way.
        if (!containsStock(player.serverLevel(), at) && data.shops.remove(key) != null) data.setDirty();
        player.serverLevel().invalidateCapabilities(at);
        // The two-argument remove clears the player's selection only if it pointed at this stall.
        SELECTED.remove(player.getUUID(), key); QUOTED.remove(player.getUUID());
    }

    /**
     * One entry per distinct item and components, with stock summed over every slot holding it.
     */
    private record Product(ItemStack exemplar, int stock, long price) {}

    private record QuotedProduct(String shopId, ItemStack exemplar, long price) {}

    /** True if the product still matches what this player was last shown for the selected shop. */
    private static boolean matchesQuote(ServerPlayer player, int productIndex, Product product) {
        Map<Integer, QuotedProduct> quoted = QUOTED.get(player.getUUID());
        QuotedProduct seen = quoted == null ? null : quoted.get(productIndex);
        return seen != null
                && seen.shopId.equals(SELECTED.get(player.getUUID()))
                && ItemStack.isSameItemSameComponents(seen.exemplar, product.exemplar)
                && seen.price == product.price;
    }

    /**
     * Products are ordered by the first slot in which each kind appears. For example, slot 0
     * apples 10, slot 1 bread 5 and slot 2 apples 3 give [apples 13, bread 5], so bread is index
     * 1. Emptying slot 0 does not shift this, but emptying slots 0 and 2 moves bread to index 0,
     * which is why quotes are checked.
     */
    private static List<Product> products(Shop shop) {
        List<Product> result = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) {
            ItemStack stack = shop.inventory.getItem(i); if (stack.isEmpty()) continue;
            int existing = -1;
            for (int j = 0; j < result.size(); j++) if (ItemStack.isSameItemSameComponents(result.get(j).exemplar, stack)) { existing = j; break; }
            if (existing < 0) result.add(new Product(stack.copyWithCount(1), stack.getCount(), price(shop, stack)));
            else { Product old = result.get(existing); result.set(existing, new Product(old.exemplar, old.stock + stack.getCount(), old.price)); }
        }
        return result;
    }

    /**
     * Uses the first price whose exemplar matches; 0 means unpriced.
     */
    private static long price(Shop shop, ItemStack stack) {
        for (Price price : shop.prices) if (ItemStack.isSameItemSameComponents(price.exemplar, stack)) return price.amount;
        return 0;
    }

    private static void openStorefront(ServerPlayer player) { openStorefront(player, false); }

    /**
     * Sends flag lines followed by one "index|name - $price each | Stock: n" line per product.
     * Customers are not sent unpriced products, but the rest keep their index from products(), so
     * buy() and setPrice() resolve the same entries. The quote map is replaced whole, matching
     * exactly the lines sent.
     */
    private static void openStorefront(ServerPlayer player, boolean customerView) {
        Shop shop = current(player); if (shop == null) return;
        // Owners get the management view unless customerView asks for the customer view.
        boolean owner = canManage(player, shop) && !customerView;
        StringBuilder snapshot = new StringBuilder(owner ? "@shopOwner\n" : "");
        if (player.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS)) snapshot.append("@operator\n");
        if (isAdmin(shop)) {
            snapshot.append("@adminShop\n");
            if (canManage(player, shop)) snapshot.append("@adminCanManage\n");
        }
        List<Product> products = products(shop); Map<Integer, QuotedProduct> quoted = new HashMap<>();
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            if (!owner && product.price <= 0) continue;
            quoted.put(i, new QuotedProduct(SELECTED.get(player.getUUID()), product.exemplar.copy(), product.price));
            // Newlines in item names become spaces so each product stays on a single line of the
            // snapshot.
            snapshot.append(i).append('|').append(product.exemplar.getHoverName().getString().replace('\n', ' '))
                    .append(" - $").append(product.price > 0 ? Long.toString(product.price) : "UNPRICED")
                    .append(" each | Stock: ").append(product.stock).append('\n');
        }
        QUOTED.put(player.getUUID(), quoted);
        PacketDistributor.sendToPlayer(player, new EconomySync.Commerce(false, snapshot.toString()));
    }

    /**
     * Lists only shops whose recorded owner is this player, so admin shops never appear, and
     * reports used slots and priced types for each.
     */
    public static int listOwned(ServerPlayer player) {
        int total = 0;
        for (Map.Entry<String, Shop> entry : get(player).shops.entrySet()) {
            Shop shop = entry.getValue(); if (!shop.owner.equals(player.getUUID())) continue;
            int stacks = 0;
            for (int i=0;i<SIZE;i++) if (!shop.inventory.getItem(i).isEmpty()) stacks++;
            say(player, entry.getKey() + " | used slots: " + stacks + "/" + SIZE + " | priced item types: " + shop.prices.size());
            total++;
        }
        say(player, "Your shops: " + total);
        return 1;
    }

    public static int openInventory(ServerPlayer player) {
        Shop shop = current(player); if (shop == null || !canManage(player, shop)) {
            say(player, "Only the shop owner or an admin of a server shop can open its stock."); return 0;
        }
        // The menu works directly on the shop's Stock, so moves take effect at once, and
        // Stock.stillValid closes it when the player walks away or loses rights.
        player.openMenu(new SimpleMenuProvider((id, inv, who) -> ChestMenu.sixRows(id, inv, shop.inventory),
                Component.literal("Range's Economy - Shop Inventory")));
        return 1;
    }

    /**
     * Needs a valid selection; the owner gets the management view.
     */
    public static int view(ServerPlayer player) {
        Shop shop = current(player); if (shop == null) return 0;
        openStorefront(player); return 1;
    }

    /** Shows the storefront as a customer sees it, even to the owner. */
    public static int browse(ServerPlayer player) {
        Shop shop = current(player); if (shop == null) return 0;
        openStorefront(player, true); return 1;
    }

    /**
     * Needs operator permission, a valid selection, a recorded non-admin shop, and a stall that
     * PlayerCommerce reports as empty.
     */
    public static int convertToAdmin(ServerPlayer admin) {
        if (!admin.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS)) { say(admin, "Operator permission required."); return 0; }
        BlockPos pos = selected(admin); if (pos == null) { say(admin, "Right-click the shop stall first, then run /range shop admin."); return 0; }
        ShopManager data = get(admin); String key = id(admin.serverLevel(), pos); Shop old = data.shops.get(key);
        if (old == null) { say(admin, "Shop data was not found."); return 0; }
        if (isAdmin(old)) { say(admin, "This is already a server admin shop."); return 1; }
        if (PlayerCommerce.containsStock(admin.serverLevel(), pos)) {
            say(admin, "The owner must empty this shop before converting it to a server admin shop."); return 0;
        }
        // A fresh Shop replaces the old one, dropping its prices. Every player's quotes are
        // cleared so that no index shown before the conversion can still be used.
        data.shops.put(key, data.new Shop(EconomyData.ADMIN_OWNER, key)); data.setDirty(); QUOTED.clear();
        say(admin, "Converted the empty stall to a server admin shop. Admins may stock, price, and buy from it. Sale proceeds leave circulation.");
        openStorefront(admin); return 1;
    }

    /**
     * Only a manager may price, and only with an amount of at least 1. The index must still match
     * the caller's quote, or the storefront is re-sent and nothing changes.
     */
    public static int setPrice(ServerPlayer player, int productIndex, long amount) {
        Shop shop = current(player);
        if (shop == null || !canManage(player, shop) || amount < 1)
        { say(player, "Only the shop owner or server admin can price this stock."); return 0; }
        List<Product> list = products(shop);
        if (productIndex < 0 || productIndex >= list.size()) { say(player, "Stock changed. Refresh the price list."); return 0; }
        Product chosen = list.get(productIndex);
        if (!matchesQuote(player, productIndex, chosen))
        { say(player, "The shop inventory changed. Refresh the price list and try again."); openStorefront(player); return 0; }
        ItemStack exemplar = chosen.exemplar;
        // Any earlier price for the same item and components is removed first, so each kind keeps
        // exactly one price.
        shop.prices.removeIf(p -> ItemStack.isSameItemSameComponents(p.exemplar, exemplar));
        shop.prices.add(new Price(exemplar.copyWithCount(1), amount));
        get(player).setDirty(); openStorefront(player); return 1;
    }

    /** Market exchange: the buyer is refunded if the items cannot be delivered. */
    public static int buy(ServerPlayer buyer, int productIndex, int count) {
        Shop shop = current(buyer);
        if (shop == null || (!isAdmin(shop) && shop.owner.equals(buyer.getUUID())) || count < 1 || count > 2304)
        { say(buyer, "Invalid shop purchase."); return 0; }
        List<Product> list = products(shop);
        if (productIndex < 0 || productIndex >= list.size()) { say(buyer, "Shop stock changed. Refresh before buying."); return 0; }
        Product product = list.get(productIndex);
        if (!matchesQuote(buyer, productIndex, product))
        { say(buyer, "The item or its price changed. Refresh the shop before purchasing."); openStorefront(buyer, isAdmin(shop)); return 0; }
        // Unpriced products and counts above the summed stock are refused, with a refreshed
        // customer view for admin shops.
        if (product.price <= 0 || count > product.stock) { say(buyer, "Not enough priced stock available."); openStorefront(buyer, isAdmin(shop)); return 0; }
        long total;
        try {
            // Overflow is caught instead of wrapping. For example, a price of 5 and a count of 10
            // give a total of 50.
            total = Math.multiplyExact(product.price, count);
        } catch (ArithmeticException overflow) {
            say(buyer, "Purchase total exceeds the allowed amount."); return 0;
        }
        EconomyData funds = EconomyData.get(buyer.serverLevel().getServer());
        // Besides the wallet check, the seller's balance must have room, that is balance <=
        // Long.MAX_VALUE - total, so that crediting them cannot overflow.
        if (funds.wallet(buyer.getUUID()) < total
                || (!isAdmin(shop) && funds.balance(shop.owner) > Long.MAX_VALUE - total)) {
            say(buyer, "Insufficient funds or seller bank capacity."); return 0;
        }
        // Money is taken before the items are handed over; if delivery fails, the refund below
        // restores the wallet and the stock is left untouched.
        if (!funds.payWallet(buyer.getUUID(), total)) return 0;
        // Deliver before mutating stock, and refund if delivery fails.
        if (!PlayerCommerce.deliver(buyer, product.exemplar.copyWithCount(count))) {
            funds.refundWallet(buyer.getUUID(), total);
            say(buyer, "Inventory full. No money or stock taken."); return 0;
        }
        // Stock is drained in slot order across matching stacks. For example, 20 wanted with 15 in
        // one slot and 10 in a later one takes 15 and then 5.
        int remaining = count;
        for (int i = 0; i < SIZE && remaining > 0; i++) {
            ItemStack stack = shop.inventory.getItem(i);
            if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, product.exemplar)) continue;
            int consumed = Math.min(stack.getCount(), remaining);
            shop.inventory.removeItem(i, consumed);
            remaining -= consumed;
        }
        // The summed stock was checked above, so reaching here with items still owed means the
        // inventory changed mid-purchase.
        if (remaining != 0) throw new IllegalStateException("Shop stock changed during a single-threaded checkout");
        // Admin shops credit nobody, so their sale proceeds leave circulation.
        if (!isAdmin(shop) && !funds.creditChecked(shop.owner, total))
            throw new IllegalStateException("Seller balance changed during checkout");
        get(buyer).setDirty();
        // Confirms the count, item name and total charged, then re-sends the storefront, in the
        // customer view for admin shops, so new quotes match the reduced stock.
        say(buyer, "Purchased " + count + " x " + product.exemplar.getHoverName().getString() + " for $" + total);
        openStorefront(buyer, isAdmin(shop)); return 1;
    }


    /**
     * Registers the "shop" subcommands. Product indices are limited to 0..SIZE-1 because a shop
     * cannot hold more distinct products than slots, and prices must be at least 1, matching
     * setPrice().
     */
    public static LiteralArgumentBuilder<CommandSourceStack> commands() {
        return Commands.literal("shop")
                .then(Commands.literal("inventory").executes(c -> openInventory(c.getSource().getPlayerOrException())))
                .then(Commands.literal("view").executes(c -> view(c.getSource().getPlayerOrException())))
                .then(Commands.literal("browse").executes(c -> browse(c.getSource().getPlayerOrException())))
                .then(Commands.literal("admin").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(c -> convertToAdmin(c.getSource().getPlayerOrException())))
                .then(Commands.literal("buy")
                .then(Commands.argument("item", IntegerArgumentType.integer(0, SIZE - 1))
                        .then(Commands.argument("quantity", IntegerArgumentType.integer(1, 2304))
                                .executes(c -> buy(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "item"), IntegerArgumentType.getInteger(c, "quantity"))))))
                .then(Commands.literal("setprice")
                .then(Commands.argument("item", IntegerArgumentType.integer(0, SIZE - 1))
                        .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                .executes(c -> setPrice(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "item"), LongArgumentType.getLong(c, "amount"))))));
    }

}
