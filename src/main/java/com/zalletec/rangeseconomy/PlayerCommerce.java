/*
 * Keeps a server-wide trade ledger in the overworld's saved-data storage. It holds three things:
 * older single-offer stall stock keyed by dimension plus packed block position, the recorded owner
 * of each stall, and numbered auction listings with an expiry tick. Right-clicks and the /range
 * command tree drive it. Stall selection and newer stall stock live in ShopManager, and
 * importLegacy moves ledger entries there before removal checks run. Money moves through
 * EconomyData, and items are handed back through deliver, which either places everything or
 * changes nothing. Every mutation calls setDirty so that save writes it.
 */
package com.zalletec.rangeseconomy;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Player-run stalls and timed auction listings. */
public final class PlayerCommerce extends SavedData {
    /**
     * Name under which the ledger is stored in overworld data storage; load and save read and
     * write it under this name.
     */
    private static final String KEY = "ranges_player_commerce";
    /**
     * Stall key (see key()) to its stocked offer, where price is per item. Insertion order is
     * kept, so save writes stalls in the order they were added.
     */
    private final Map<String, Offer> shops = new LinkedHashMap<>();
    /**
     * Static and never saved. It maps a player to a stall key; shop() reads the selection that
     * ShopManager records instead.
     */
    private static final Map<UUID, String> SELECTED_STALL = new HashMap<>();
    /**
     * Stall key to the player bound as its owner. When an owner is recorded, it overrides the
     * stock's seller in the ownership checks below.
     */
    private final Map<String, UUID> stallOwners = new HashMap<>();
    /**
     * Auction id to listing, where price is the total for the whole stack. Insertion order drives
     * both the GUI snapshot order and the list command order.
     */
    private final Map<Integer, Offer> auctions = new LinkedHashMap<>();
    /**
     * Id handed to the next auction listing. load keeps it at least 1 and above every loaded id,
     * and sell refuses once it reaches Integer.MAX_VALUE.
     */
    private int nextId = 1;
    /**
     * Listing lifetime in game ticks, added to overworld game time at sale. At 20 ticks per second
     * that is 8400 seconds.
     */
    private static final long EXPIRY = 168_000L;
    /**
     * Maximum number of unsold, unreclaimed listings one seller may hold, counted across expired
     * and active listings alike.
     */
    private static final int MAX_SHOP_STOCK = 64, MAX_AUCTIONS_PER_SELLER = 32;

    /**
     * One stack offered by a seller. For stalls, price is per item and expires is carried through
     * unchanged. For auctions, price is the whole-stack total and expires is the game tick from
     * which buying stops and reclaiming starts.
     */
    private record Offer(UUID seller, ItemStack stack, long price, long expires) {
    }

    private PlayerCommerce() {
    }

    /**
     * Always resolves through the overworld, so players in every dimension share one ledger.
     * computeIfAbsent creates an empty ledger or calls load the first time it is asked.
     */
    private static PlayerCommerce get(ServerPlayer p) {
        return p.serverLevel().getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(PlayerCommerce::new, PlayerCommerce::load), KEY);
    }

    /**
     * Rebuilds the ledger from NBT one list at a time. Entries with an empty stack or an
     * unparsable seller are skipped. A repeated key or id overwrites the earlier entry.
     */
    private static PlayerCommerce load(CompoundTag tag, HolderLookup.Provider provider) {
        PlayerCommerce d = new PlayerCommerce();
        // A missing or non-positive stored value becomes 1, so ids start at 1.
        d.nextId = Math.max(1, tag.getInt("nextId"));
        // Entries with an unreadable UUID are dropped so one bad entry does not fail the whole
        // load.
        for (Tag t : tag.getList("stallOwners", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            try {
                d.stallOwners.put(e.getString("key"), UUID.fromString(e.getString("owner")));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Stall stock keeps its string key; an item that no longer parses gives an empty stack and
        // the entry is dropped.
        for (Tag t : tag.getList("shops", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            ItemStack s = ItemStack.parseOptional(provider, e.getCompound("stack"));
            if (!s.isEmpty()) {
                try {
                    d.shops.put(e.getString("key"), new Offer(UUID.fromString(e.getString("seller")), s,
                            e.getLong("price"), e.getLong("expires")));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        // Auctions are read the same way as stalls but keyed by their integer id.
        for (Tag t : tag.getList("auctions", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            ItemStack s = ItemStack.parseOptional(provider, e.getCompound("stack"));
            if (!s.isEmpty()) {
                try {
                    d.auctions.put(e.getInt("id"), new Offer(UUID.fromString(e.getString("seller")), s,
                            e.getLong("price"), e.getLong("expires")));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        // Raises nextId past every loaded id, so a stale counter cannot reuse an id. Example: ids
        // 3 and 9 with stored nextId 5 end with nextId 10. An id of Integer.MAX_VALUE is skipped
        // to avoid overflowing id + 1.
        for (int id : d.auctions.keySet())
            if (id >= d.nextId && id < Integer.MAX_VALUE)
                d.nextId = id + 1;
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Writes the same list names that load reads; each entry reuses write() and adds its key
        // or id.
        tag.putInt("nextId", nextId);
        ListTag shopTags = new ListTag();
        ListTag auctionTags = new ListTag();
        shops.forEach((key, o) -> {
            CompoundTag e = write(o, provider);
            e.putString("key", key);
            shopTags.add(e);
        });
        auctions.forEach((id, o) -> {
            CompoundTag e = write(o, provider);
            e.putInt("id", id);
            auctionTags.add(e);
        });
        tag.put("shops", shopTags);
        tag.put("auctions", auctionTags);
        ListTag owners = new ListTag();
        stallOwners.forEach((key, owner) -> {
            CompoundTag e = new CompoundTag();
            e.putString("key", key);
            e.putString("owner", owner.toString());
            owners.add(e);
        });
        tag.put("stallOwners", owners);
        return tag;
    }

    /**
     * Serializes the fields shared by stall and auction entries; the caller adds the identifying
     * key or id.
     */
    private static CompoundTag write(Offer o, HolderLookup.Provider provider) {
        CompoundTag e = new CompoundTag();
        e.putString("seller", o.seller.toString());
        e.put("stack", o.stack.save(provider));
        e.putLong("price", o.price);
        e.putLong("expires", o.expires);
        return e;
    }

    private static void say(ServerPlayer p, String msg) {
        p.sendSystemMessage(Component.literal(msg));
    }

    /**
     * Builds the stall key as dimension id, a colon, then the packed position. For example, an
     * overworld stall becomes "minecraft:overworld:" followed by pos.asLong(). shop() and
     * containsStock build or parse this same format, so all three must stay in step.
     */
    private static String key(ServerPlayer p, BlockPos pos) {
        return p.serverLevel().dimension().location() + ":" + pos.asLong();
    }

    /** Whether either the legacy ledger or ShopManager still holds stock at this stall. */
    public static boolean containsStock(ServerLevel level, BlockPos pos) {
        // Takes a level instead of a player, so it resolves the ledger directly through the
        // server's overworld, in the same way that get() does.
        PlayerCommerce commerce = level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(PlayerCommerce::new, PlayerCommerce::load), KEY);
        Offer stocked = commerce.shops.get(level.dimension().location() + ":" + pos.asLong());
        // Legacy stock not yet imported into ShopManager still counts.
        return (stocked != null && !stocked.stack.isEmpty()) || ShopManager.containsStock(level, pos);
    }

    /**
     * Returns the stall the player selected through ShopManager, or null. The selection must be in
     * the player's current dimension, within a squared distance of 64 (8 blocks), and still be a
     * shop stall block. Any failure, including a malformed number, clears the selection, so a
     * player who walks 9 blocks away (81 > 64) must right-click again.
     */
    private static BlockPos shop(ServerPlayer p) {
        String selected = ShopManager.SELECTED.get(p.getUUID());
        if (selected != null) {
            String prefix = p.serverLevel().dimension().location() + ":";
            if (selected.startsWith(prefix)) {
                try {
                    BlockPos at = BlockPos.of(Long.parseLong(selected.substring(prefix.length())));
                    if (at.distSqr(p.blockPosition()) <= 64
                            && p.level().getBlockState(at).is(RangesEconomy.SHOP_STALL.get()))
                        return at;
                } catch (NumberFormatException ignored) {
                }
            }
            // Reached whenever no position was returned, which drops a stale or foreign-dimension
            // selection.
            ShopManager.SELECTED.remove(p.getUUID());
        }
        return null;
    }

    /**
     * Scans a 9×7×9 box, which is 567 positions, centred on the player's block for any auction
     * house. It returns on the first one found.
     */
    private static boolean auctionNearby(ServerPlayer p) {
        BlockPos pos = p.blockPosition();
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-4, -3, -4), pos.offset(4, 3, 4)))
            if (p.level().getBlockState(at).is(RangesEconomy.AUCTION_HOUSE.get()))
                return true;
        return false;
    }

    // An unowned stall is bound to the first player allowed to manage it:
    // the seller of its stock, or anyone with manage access at that position.
    private static boolean mayManage(ServerPlayer p, BlockPos at) {
        // Ownership is decided in a fixed order: the recorded owner, then the stock's seller, then
        // claim MANAGE access. The last two also record the player as owner, so calling this check
        // can change saved state.
        PlayerCommerce d = get(p);
        String k = key(p, at);
        UUID owner = d.stallOwners.get(k);
        if (owner != null)
            return owner.equals(p.getUUID());
        // With no recorded owner, only the seller of existing stock may claim the stall; anyone
        // else is refused even if the claim would let them manage it.
        Offer stocked = d.shops.get(k);
        if (stocked != null) {
            if (!stocked.seller.equals(p.getUUID()))
                return false;
            d.stallOwners.put(k, p.getUUID());
            d.setDirty();
            return true;
        }
        // An empty, unowned stall falls back to the claim system; a passing check binds the stall
        // to this player from then on.
        if (!EconomyData.get(p.serverLevel().getServer()).canAccess(p.getUUID(), p.serverLevel(), at, ClaimPermission.MANAGE))
            return false;
        d.stallOwners.put(k, p.getUUID());
        d.setDirty();
        return true;
    }

    /// Moves a legacy stall entry into ShopManager. The old ledger entry is
    /// removed only once the import succeeds.
    static void importLegacy(ServerPlayer player, BlockPos at) {
        // Does nothing when the ledger has neither stock nor an owner for this stall.
        PlayerCommerce data = get(player);
        String key = key(player, at);
        Offer old = data.shops.get(key);
        UUID owner = data.stallOwners.get(key);
        if (old == null && owner == null) return;
        // A recorded owner takes precedence over the seller of the stock; old is non-null here
        // whenever owner is null, because of the return above.
        UUID authoritative = owner != null ? owner : old.seller;
        // An owner-only stall is imported with an empty stack and price 0. On a failed import both
        // ledger entries stay, so the next call can try again.
        if (ShopManager.importOld(player, at, authoritative, old == null ? ItemStack.EMPTY : old.stack, old == null ? 0L : old.price)) {
            data.shops.remove(key);
            data.stallOwners.remove(key);
            data.setDirty();
        }
    }

    /** Whether the player may break the auction house or shop stall at this position. */
    public static boolean mayRemoveBlock(ServerPlayer player, BlockPos at) {
        // Auction houses hold no legacy data and need only the break bit.
        if (player.level().getBlockState(at).is(RangesEconomy.AUCTION_HOUSE.get()))
            return EconomyData.get(player.serverLevel().getServer()).canAccess(player.getUUID(), player.serverLevel(), at, ClaimPermission.BREAK);
        // Importing first means ShopManager decides removal with the legacy stock already moved
        // into its own records.
        importLegacy(player, at);
        return ShopManager.mayRemove(player, at)
                && EconomyData.get(player.serverLevel().getServer()).canAccess(player.getUUID(), player.serverLevel(), at, ClaimPermission.BREAK);
    }

    /**
     * Runs the import before ShopManager.removed so that legacy stock becomes part of what
     * ShopManager handles for the removed stall. Ledger entries left after a failed import are
     * then discarded.
     */
    public static void onRemovedBlock(ServerPlayer player, BlockPos at) {
        importLegacy(player, at);
        ShopManager.removed(player, at);
        PlayerCommerce data = get(player);
        String key = key(player, at);
        // Both entries are removed; the ledger is marked dirty only when something was.
        if (data.shops.remove(key) != null | data.stallOwners.remove(key) != null)
            data.setDirty();
        // Two-argument remove clears the entry only if this player's stored key is this stall.
        SELECTED_STALL.remove(player.getUUID(), key);
    }

    /**
     * Removes count items from the held main-hand stack in place. A count below 1, an empty hand
     * or too few items leaves the hand untouched and returns false.
     */
    private static boolean takeHand(ServerPlayer p, int count) {
        ItemStack held = p.getMainHandItem();
        if (count < 1 || held.isEmpty() || held.getCount() < count)
            return false;
        held.shrink(count);
        return true;
    }

    /**
     * Adds the whole stack to the main inventory or nothing at all. It first plans per-slot
     * additions in an array, then applies them only if every item found room. The caller's stack
     * is never put into a slot; new slots receive copies.
     */
    static boolean deliver(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty() || stack.getCount() <= 0)
            return false;
        Inventory inventory = player.getInventory();
        int remaining = stack.getCount();
        // Planned count per slot; nothing in the inventory changes until both planning passes
        // succeed.
        int[] additions = new int[Inventory.INVENTORY_SIZE];
        // First pass tops up existing stacks of the same item and components, capped by both the
        // item's and the inventory's stack limit.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE && remaining > 0; slot++) {
            ItemStack existing = inventory.getItem(slot);
            if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, stack))
                continue;
            int capacity = Math.max(0, Math.min(existing.getMaxStackSize(), inventory.getMaxStackSize()) - existing.getCount());
            additions[slot] = Math.min(capacity, remaining);
            remaining -= additions[slot];
        }
        // Second pass fills empty slots. Example: delivering 40 when slot 3 holds 50 of a 64-stack
        // item plans 14 for slot 3 and 26 for the first empty slot.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE && remaining > 0; slot++) {
            if (!inventory.getItem(slot).isEmpty())
                continue;
            additions[slot] = Math.min(remaining, Math.min(stack.getMaxStackSize(), inventory.getMaxStackSize()));
            remaining -= additions[slot];
        }
        // Leftover items mean there was not enough room; returning here leaves the inventory
        // exactly as it was.
        if (remaining != 0)
            return false;
        // Applies the plan: empty slots receive copies of the stack at the planned count, and
        // existing stacks grow.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            if (additions[slot] == 0)
                continue;
            ItemStack existing = inventory.getItem(slot);
            if (existing.isEmpty())
                inventory.setItem(slot, stack.copyWithCount(additions[slot]));
            else
                existing.grow(additions[slot]);
        }
        inventory.setChanged();
        return true;
    }

    /**
     * Charges the buyer, delivers quantity items and credits the seller, returning false on any
     * refusal. It never changes the offer itself, so callers must adjust or remove it after a true
     * result.
     */
    private static boolean buy(ServerPlayer buyer, Offer o, int quantity, boolean perItem) {
        if (quantity < 1 || quantity > o.stack.getCount()) return false;
        ItemStack purchased = o.stack.copyWithCount(quantity);
        long total;
        // Per-item pricing multiplies: price 5 for quantity 3 costs 15. An auction passes perItem
        // false and pays price once for the whole stack. An overflowing product refuses the sale.
        try { total = perItem ? Math.multiplyExact(o.price, quantity) : o.price; }
        catch (ArithmeticException ex) { return false; }
        // Refuses a purchase from oneself, a non-positive price or an empty stack before any money
        // is touched.
        if (o.seller.equals(buyer.getUUID()) || o.price < 1 || o.stack.isEmpty() || total < 1) return false;
        EconomyData money = EconomyData.get(buyer.serverLevel().getServer());
        // Checks ahead that the buyer can pay and that crediting the seller cannot overflow their
        // balance.
        if (money.wallet(buyer.getUUID()) < total || money.balance(o.seller) > Long.MAX_VALUE - total) return false;
        if (!money.payWallet(buyer.getUUID(), total)) return false;
        // Items are delivered only after payment succeeds. A full inventory refunds the buyer, so
        // no money moves.
        if (!deliver(buyer, purchased)) { money.refundWallet(buyer.getUUID(), total); return false; }
        // By this point the buyer has paid and received the items, so a failed seller credit is
        // raised as an exception rather than returned as false.
        if (!money.creditChecked(o.seller, total)) throw new IllegalStateException("Seller account changed during a commerce transaction");
        return true;
    }

    /**
     * Buys from the selected stall at per-item price. On success, the stock entry is shrunk or
     * removed and the GUI is refreshed.
     */
    private static int buyShop(ServerPlayer p, int quantity) {
        BlockPos at = shop(p);
        if (at == null)
            return 0;
        PlayerCommerce d = get(p);
        String k = key(p, at);
        Offer o = d.shops.get(k);
        // Example: stock of 10, buy 4 leaves a replacement offer of 6 with the same seller, price
        // and expiry. Buying all 10 removes the entry.
        if (o != null && buy(p, o, quantity, true)) {
            if (quantity == o.stack.getCount())
                d.shops.remove(k);
            else
                d.shops.put(k, new Offer(o.seller, o.stack.copyWithCount(o.stack.getCount() - quantity), o.price, o.expires));
            d.setDirty();
            say(p, "Purchased " + quantity + " item(s).");
            openGui(p, false);
            return 1;
        }
        say(p, "Purchase refused: seller, stock, money, or inventory.");
        return 0;
    }

    private static void openGui(ServerPlayer p, boolean auction) {
        openGui(p, auction, false);
    }

    private static void openGui(ServerPlayer p, boolean auction, boolean ownOnly) {
        PlayerCommerce d = get(p);
        StringBuilder snapshot = new StringBuilder();
        if (auction) {
            // Browsing the full auction board requires standing near an auction house; viewing
            // only one's own listings does not.
            if (!ownOnly && !auctionNearby(p)) {
                say(p, "Stand near an auction house.");
                return;
            }
            long now = p.serverLevel().getServer().overworld().getGameTime();
            d.auctions.forEach((id, o) -> {
                // Each auction line starts with "id|" followed by a display text. It is marked
                // EXPIRED from the same tick at which buying is refused.
                if (!ownOnly || o.seller.equals(p.getUUID()))
                    snapshot.append(id).append('|').append('#').append(id).append(' ').append(o.stack.getHoverName().getString()).append(" x").append(o.stack.getCount())
                        .append(" $ ").append(o.price).append(" total").append(now >= o.expires ? " EXPIRED" : "").append(o.seller.equals(p.getUUID()) ? " YOUR LISTING" : "").append('\n');
            });
        } else {
            BlockPos at = shop(p);
            if (at == null) {
                say(p, "Right-click the player shop you want to use.");
                return;
            }
            Offer o = d.shops.get(key(p, at));
            // A stall line starts with "owner|" for the seller and "shop|" for anyone else. A
            // stall with no legacy offer sends an empty snapshot.
            if (o != null)
                snapshot.append(o.seller.equals(p.getUUID()) ? "owner|" : "shop|").append(o.stack.getHoverName().getString()).append(" x").append(o.stack.getCount())
                        .append(" $ ").append(o.price).append(" each").append('\n');
        }
        PacketDistributor.sendToPlayer(p, new EconomySync.Commerce(auction, (ownOnly ? "@mine\n" : "") + snapshot.toString()));
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickBlock e) {
        // Only the server-side main-hand event is handled, so a right-click is processed once
        // rather than once per hand.
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getHand() != InteractionHand.MAIN_HAND)
            return;
        BlockState state = p.level().getBlockState(e.getPos());
        if (state.is(RangesEconomy.SHOP_STALL.get()))
            ShopManager.select(p, e.getPos());
        else if (state.is(RangesEconomy.AUCTION_HOUSE.get()))
            openGui(p, true);
        else
            return;
        // Cancelling stops the block's own use and any item use, so right-clicking these blocks
        // only selects or opens.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Reports stall and auction state to an operator without changing anything. Permission checks
     * use a synthetic visitor rather than the operator.
     */
    private static int auditCommerce(ServerPlayer admin) {
        PlayerCommerce d = get(admin);
        EconomyData economy = EconomyData.get(admin.serverLevel().getServer());
        // A name-based UUID built from the admin's id, so the same admin always tests as the same
        // visitor.
        UUID visitor = UUID.nameUUIDFromBytes(("ranges-economy-test-visitor:" + admin.getUUID()).getBytes(StandardCharsets.UTF_8));
        say(admin, "Commerce audit (read-only; synthetic visitor " + visitor + ")");
        BlockPos at = shop(admin);
        if (at != null) {
            String k = key(admin, at);
            Offer offer = d.shops.get(k);
            // The owner shown comes from ShopManager, not from this ledger's stallOwners map.
            UUID owner = ShopManager.owner(admin.serverLevel(), at);
            boolean canManage = economy.canAccess(visitor, admin.serverLevel(), at, ClaimPermission.MANAGE);
            boolean canBreak = economy.canAccess(visitor, admin.serverLevel(), at, ClaimPermission.BREAK);
            say(admin, "Selected stall: owner=" + (owner == null ? "unassigned" : owner) + ", synthetic visitor manage=" + canManage + ", break=" + canBreak);
            if (offer != null) {
                boolean stockValid = offer.price > 0 && !offer.stack.isEmpty() && offer.stack.getCount() > 0;
                boolean selfPurchase = offer.seller.equals(visitor);
                say(admin, "Stock=" + offer.stack.getHoverName().getString() + " x" + offer.stack.getCount() + "; unit price=" + offer.price + "; escrow valid=" + stockValid + "; visitor self-purchase=" + selfPurchase);
            } else {
                say(admin, "Selected stall has no stocked offer.");
            }
        } else {
            say(admin, "Select a stall by right-clicking it before running the stall audit.");
        }
        long now = admin.serverLevel().getServer().overworld().getGameTime();
        int active = 0, expired = 0, invalid = 0, owned = 0;
        for (Offer offer : d.auctions.values()) {
            // Expired counts listings at or past their expiry tick, matching the buy and reclaim
            // cut-off.
            if (offer.expires <= now) expired++; else active++;
            if (offer.price <= 0 || offer.stack.isEmpty() || offer.stack.getCount() <= 0) invalid++;
            if (offer.seller.equals(admin.getUUID())) owned++;
        }
        say(admin, "Auction escrow: active=" + active + ", expired=" + expired + ", invalid=" + invalid + ", your listings=" + owned + ", next ID=" + d.nextId);
        say(admin, "Your carried money=$" + economy.wallet(admin.getUUID()) + "; bank=$" + economy.balance(admin.getUUID()) + ". No balances, stock, or permissions changed.");
        return 1;
    }

    /**
     * Lists ShopManager stalls, then counts this player's legacy entries that still sit in the
     * ledger.
     */
    private static int listOwnedShops(ServerPlayer owner) {
        ShopManager.listOwned(owner);
        PlayerCommerce legacy = get(owner);
        long unmigrated = legacy.shops.values().stream().filter(o -> o.seller.equals(owner.getUUID())).count();
        if (unmigrated > 0)
            say(owner, "Older one-stack shops awaiting migration: " + unmigrated + ". Right-click them to migrate stock.");
        return 1;
    }

    /**
     * Returns a player's legacy stock from a stall named by coordinates in their current
     * dimension. The stall entry is removed only after full delivery. Its stallOwners entry is
     * left in place.
     */
    private static int reclaimOwnedShopAt(ServerPlayer owner, BlockPos pos) {
        // Requires a loaded chunk and a stall block, so a removed or unloaded stall cannot be
        // reclaimed this way.
        if (!owner.serverLevel().hasChunkAt(pos)
                || !owner.serverLevel().getBlockState(pos).is(RangesEconomy.SHOP_STALL.get())) {
            say(owner, "Load the chunk and target an existing shop stall in your current dimension.");
            return 0;
        }
        PlayerCommerce data = get(owner);
        String id = key(owner, pos);
        Offer offer = data.shops.get(id);
        // The player must be the seller and, when an owner is recorded, also that owner.
        if (offer == null || !offer.seller.equals(owner.getUUID())
                || (data.stallOwners.containsKey(id) && !owner.getUUID().equals(data.stallOwners.get(id)))) {
            say(owner, "You do not own stocked items at that stall.");
            return 0;
        }
        // deliver is all-or-nothing, so a partly full inventory keeps the stock at the stall.
        if (!deliver(owner, offer.stack)) {
            say(owner, "Not enough inventory space to reclaim the entire stock.");
            return 0;
        }
        data.shops.remove(id);
        data.setDirty();
        say(owner, "Reclaimed " + offer.stack.getCount() + " items from stall " + pos.toShortString() + ".");
        return 1;
    }

    /**
     * Sets a new per-item price on the selected stall's legacy offer, keeping its stack, seller
     * and expiry.
     */
    private static int changeShopPrice(ServerPlayer owner, long price) {
        BlockPos at = shop(owner);
        if (at == null) {
            say(owner, "Right-click your shop stall first.");
            return 0;
        }
        PlayerCommerce data = get(owner);
        String id = key(owner, at);
        Offer existing = data.shops.get(id);
        if (existing == null || !existing.seller.equals(owner.getUUID())
                || (data.stallOwners.containsKey(id) && !owner.getUUID().equals(data.stallOwners.get(id)))) {
            say(owner, "Only the stocked stall owner may change its price.");
            return 0;
        }
        // Price is a long but capped at Integer.MAX_VALUE.
        if (price < 1 || price > Integer.MAX_VALUE) {
            say(owner, "Price must be between 1 and 2147483647.");
            return 0;
        }
        // Records the seller as owner if no one is bound yet, so later ownership checks have a
        // recorded owner.
        data.stallOwners.putIfAbsent(id, owner.getUUID());
        data.shops.put(id, new Offer(existing.seller, existing.stack, price, existing.expires));
        data.setDirty();
        say(owner, "Shop price updated to $" + price + " per item.");
        openGui(owner, false);
        return 1;
    }

    /**
     * Reclaims legacy stock by raw stall key. It makes no dimension, chunk or block check, so it
     * also works for stalls that are gone or elsewhere. Ownership rules match reclaimOwnedShopAt.
     */
    private static int reclaimShopByKey(ServerPlayer owner, String id) {
        PlayerCommerce data = get(owner);
        Offer offer = data.shops.get(id);
        if (offer == null || !offer.seller.equals(owner.getUUID())
                || (data.stallOwners.containsKey(id) && !owner.getUUID().equals(data.stallOwners.get(id)))) {
            say(owner, "No owned stock at that shop.");
            return 0;
        }
        if (!deliver(owner, offer.stack)) {
            say(owner, "Make room for the entire shop stock before reclaiming.");
            return 0;
        }
        data.shops.remove(id);
        data.setDirty();
        say(owner, "Reclaimed " + offer.stack.getCount() + " items from " + id + ".");
        return 1;
    }

    /**
     * Registers the /range tree. Only testcommerce and testaccess require operator level. The
     * auction list, sell and buy commands silently return 0 when no auction house is nearby, while
     * cancel and reclaim work anywhere.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        // The shop_key argument below is a greedy string because stall keys contain colons, which
        // a single-word argument would not accept.
        e.getDispatcher().register(Commands.literal("range")
                .then(Commands.literal("myshops").executes(c -> listOwnedShops(c.getSource().getPlayerOrException())))
                .then(Commands.literal("reclaimshopkey").then(Commands.argument("shop_key", StringArgumentType.greedyString())
                        .executes(c -> reclaimShopByKey(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "shop_key")))))
                .then(Commands.literal("reclaimshop").then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer()).executes(c -> {
                                    ServerPlayer p = c.getSource().getPlayerOrException();
                                    return reclaimOwnedShopAt(p, new BlockPos(IntegerArgumentType.getInteger(c, "x"),
                                            IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z")));
                                })))))
                .then(Commands.literal("myauctions").executes(c -> {
                    openGui(c.getSource().getPlayerOrException(), true, true);
                    return 1;
                }))
                .then(Commands.literal("testcommerce").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(c -> auditCommerce(c.getSource().getPlayerOrException())))
                .then(Commands.literal("testvisitor").executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    say(p, EconomyData.get(p.serverLevel().getServer()).testVisitorReport(p.serverLevel(), p.blockPosition()));
                    return 1;
                })
                .then(Commands.argument("flags", IntegerArgumentType.integer(0, 31)).executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    EconomyData data = EconomyData.get(p.serverLevel().getServer());
                    say(p, data.testVisitorPermissions(p.getUUID(), p.serverLevel(), p.blockPosition(),
                            IntegerArgumentType.getInteger(c, "flags")));
                    say(p, data.testVisitorReport(p.serverLevel(), p.blockPosition()));
                    return 1;
                })))
                .then(Commands.literal("testvisitorat").then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer()).executes(c -> {
                                    ServerPlayer p = c.getSource().getPlayerOrException();
                                    BlockPos at = new BlockPos(IntegerArgumentType.getInteger(c, "x"),
                                            IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
                                    if (!p.serverLevel().hasChunkAt(at)) {
                                        say(p, "Load the target chunk before testing.");
                                        return 0;
                                    }
                                    say(p, EconomyData.get(p.serverLevel().getServer()).testVisitorReport(p.serverLevel(), at));
                                    return 1;
                                })))))
                .then(Commands.literal("testvisitorreset").executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    EconomyData data = EconomyData.get(p.serverLevel().getServer());
                    say(p, data.testVisitorPermissions(p.getUUID(), p.serverLevel(), p.blockPosition(), 0));
                    say(p, data.testVisitorReport(p.serverLevel(), p.blockPosition()));
                    return 1;
                }))
                .then(Commands.literal("testaccess").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("action", StringArgumentType.word()).executes(c -> {
                            ServerPlayer admin = c.getSource().getPlayerOrException();
                            ServerPlayer target = EntityArgument.getPlayer(c, "player");
                            String action = StringArgumentType.getString(c, "action");
                            // Maps the action word to a ClaimPermission flag; an unknown word
                            // gives 0, which prints the accepted actions instead.
                            int flag = switch (action) {
                                case "containers" -> ClaimPermission.CONTAINERS;
                                case "doors" -> ClaimPermission.DOORS;
                                case "build" -> ClaimPermission.BUILD;
                                case "break" -> ClaimPermission.BREAK;
                                case "manage" -> ClaimPermission.MANAGE;
                                default -> 0;
                            };
                            if (flag == 0) {
                                say(admin, "Actions: build, break, containers, doors, manage.");
                                return 0;
                            }
                            boolean allowed = EconomyData.get(admin.serverLevel().getServer())
                                    .canAccess(target.getUUID(), admin.serverLevel(), admin.blockPosition(), flag);
                            say(admin, "At your position, " + target.getGameProfile().getName() + " " + action
                                    + ": " + (allowed ? "ALLOWED" : "DENIED"));
                            return 1;
                        }))))
                .then(Commands.literal("commerce")
                        .then(Commands.literal("open").then(Commands.literal("shop")
                                .executes(c -> ShopManager.view(c.getSource().getPlayerOrException())))
                .then(Commands.literal("auction").executes(c -> {
                    openGui(c.getSource().getPlayerOrException(), true);
                    return 1;
                }))))
                .then(ShopManager.commands())
                .then(Commands.literal("auction")
                        .then(Commands.literal("list").executes(c -> {
                        ServerPlayer p = c.getSource().getPlayerOrException();
                        if (!auctionNearby(p))
                            return 0;
                        PlayerCommerce d = get(p);
                        long now = p.serverLevel().getServer().overworld().getGameTime();
                        d.auctions.forEach((id, o) -> say(p, "#" + id + " " + o.stack.getHoverName().getString() + " x" + o.stack.getCount() + " $" + o.price + (now >= o.expires ? " EXPIRED" : "")));
                        return 1;
                    }))
                .then(Commands.literal("sell").then(Commands.argument("price", IntegerArgumentType.integer(1)).then(Commands.argument("quantity", IntegerArgumentType.integer(1, 64)).executes(c -> {
                    // Creates a listing from the held item: price up to Integer.MAX_VALUE,
                    // quantity from 1 to 64.
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    if (!auctionNearby(p))
                        return 0;
                    // Checking the held count first avoids listing more than the hand holds.
                    int count = IntegerArgumentType.getInteger(c, "quantity");
                    if (p.getMainHandItem().getCount() < count)
                        return 0;
                    PlayerCommerce d = get(p);
                    // Counts all of this seller's current listings, expired ones included, against
                    // the limit.
                    if (d.auctions.values().stream().filter(o -> o.seller.equals(p.getUUID())).count() >= MAX_AUCTIONS_PER_SELLER) {
                        say(p, "You have reached the " + MAX_AUCTIONS_PER_SELLER + "-listing auction limit. Reclaim or sell an item first.");
                        return 0;
                    }
                    // The listing gets its own copy taken before takeHand shrinks the held stack.
                    ItemStack stack = p.getMainHandItem().copyWithCount(count);
                    // Refuses if the next id is out of range or already taken, before any items
                    // leave the hand.
                    if (d.nextId <= 0 || d.nextId == Integer.MAX_VALUE || d.auctions.containsKey(d.nextId)) {
                        say(p, "Auction listing limit reached.");
                        return 0;
                    }
                    int id = d.nextId;
                    // Items are taken only after every refusal check, so a refused sale costs
                    // nothing.
                    if (!takeHand(p, count))
                        return 0;
                    d.nextId++;
                    // Expiry is measured in overworld game time, the same clock that buy, reclaim
                    // and the GUI compare against.
                    d.auctions.put(id, new Offer(p.getUUID(), stack, IntegerArgumentType.getInteger(c, "price"), p.serverLevel().getServer().overworld().getGameTime() + EXPIRY));
                    d.setDirty();
                    say(p, "Auction #" + id + " listed.");
                    openGui(p, true);
                    return 1;
                }))))
                .then(Commands.literal("buy").then(Commands.argument("id", IntegerArgumentType.integer(1)).executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    if (!auctionNearby(p))
                        return 0;
                    PlayerCommerce d = get(p);
                    int id = IntegerArgumentType.getInteger(c, "id");
                    Offer o = d.auctions.get(id);
                    // Buys the whole stack at the listing price, and only before expiry. The
                    // listing is removed only after buy succeeds.
                    if (o == null || p.serverLevel().getServer().overworld().getGameTime() >= o.expires || !buy(p, o, o.stack.getCount(), false)) {
                        say(p, "Auction purchase refused.");
                        return 0;
                    }
                    d.auctions.remove(id);
                    d.setDirty();
                    say(p, "Auction purchase complete.");
                    openGui(p, true);
                    return 1;
                })))
                .then(Commands.literal("cancel").then(Commands.argument("id", IntegerArgumentType.integer(1)).executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    PlayerCommerce d = get(p);
                    int id = IntegerArgumentType.getInteger(c, "id");
                    Offer o = d.auctions.get(id);
                    // The seller may cancel at any time without being near an auction house. A
                    // full inventory leaves the listing in place.
                    if (o == null || !o.seller.equals(p.getUUID()) || !deliver(p, o.stack))
                        return 0;
                    d.auctions.remove(id);
                    d.setDirty();
                    say(p, "Auction cancelled; item reclaimed.");
                    openGui(p, true, true);
                    return 1;
                })))
                .then(Commands.literal("reclaim").then(Commands.argument("id", IntegerArgumentType.integer(1)).executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    PlayerCommerce d = get(p);
                    int id = IntegerArgumentType.getInteger(c, "id");
                    Offer o = d.auctions.get(id);
                    // Reclaim works only once the listing has expired, and like cancel it needs
                    // room for the whole stack.
                    if (o == null || !o.seller.equals(p.getUUID()) || p.serverLevel().getServer().overworld().getGameTime() < o.expires || !deliver(p, o.stack))
                        return 0;
                    d.auctions.remove(id);
                    d.setDirty();
                    say(p, "Expired auction reclaimed.");
                    openGui(p, true, true);
                    return 1;
                })))));
    }
}
