/*
 * Keeps shipping crate inventories as saved data in the overworld's storage, keyed by dimension
 * and packed block position, and sells their contents to the owner's bank. Placing or opening a
 * crate creates a record, and removal drops the record only when it is empty. Load and save carry
 * the 27 slots plus the last automatic sale tick. While a crate is open, the live map holds one
 * shared CrateContainer that menus, the automation handler and sales all write through, and its
 * setChanged copies the slots back into the Crate record. serverTick and forceShip both run
 * sellCrate on every record, which credits the bank before clearing any sold slot.
 */
package com.zalletec.rangeseconomy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.items.IItemHandler;

public final class ShippingCrates extends SavedData {
    /**
     * Name of the saved-data entry in the overworld's data storage; get() uses it for every
     * lookup.
     */
    private static final String KEY = "ranges_shipping_crates";
    /**
     * Ticks in one game day; day numbers and sale ticks are converted with it.
     */
    private static final long DAY_TICKS = 24000L;
    /**
     * Day offset used to turn an old day counter into a sale tick; clockLabel renders it as 20:00
     * (14000 × 0.06 = 840 minutes, plus 360 = 1200).
     */
    private static final long LEGACY_8PM_TICK = 14000L;

    /**
     * Persisted crate records by key(); a key stays here while its crate is stocked, even after
     * the block is gone.
     */
    private final Map<String, Crate> crates = new HashMap<>();
    /**
     * Open containers by the same key, never saved; while an entry exists it, not Crate.items,
     * holds the current slots and writes them back on change.
     */
    private final Map<String, CrateContainer> live = new HashMap<>();
    /**
     * Game-time tick of the newest scheduled sale already run; Long.MIN_VALUE means none yet, so
     * the first due time runs.
     */
    private long lastAutomaticSaleTick = Long.MIN_VALUE;
    /**
     * Day time seen on the previous check, kept only in memory, to detect the clock moving
     * backward.
     */
    private long lastObservedDayTime = Long.MIN_VALUE;

    private ShippingCrates() {
    }

    /**
     * Example: a crate at the overworld origin gives "minecraft:overworld|0"; the same position in
     * two dimensions gives two keys.
     */
    private static String key(ServerLevel level, BlockPos pos) {
        return level.dimension().location() + "|" + pos.asLong();
    }

    /**
     * All data lives in the overworld storage whatever the crate's dimension; computeIfAbsent
     * creates an empty instance or reads the saved one with load().
     */
    private static ShippingCrates get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ShippingCrates::new, ShippingCrates::load),
                KEY);
    }

    /**
     * Reads the sale tick, preferring the current field over the legacy day counter; example:
     * lastAutomaticSaleDay 3 becomes 3 × 24000 + 14000 = 86000.
     */
    private static ShippingCrates load(CompoundTag root, HolderLookup.Provider registry) {
        ShippingCrates data = new ShippingCrates();
        if (root.contains("lastAutomaticSaleTick", Tag.TAG_LONG)) {
            data.lastAutomaticSaleTick = root.getLong("lastAutomaticSaleTick");
        } else if (root.contains("lastAutomaticSaleDay", Tag.TAG_LONG)) {
            // Convert the older day counter to that day's 20:00 tick.
            data.lastAutomaticSaleTick = root.getLong("lastAutomaticSaleDay") * DAY_TICKS + LEGACY_8PM_TICK;
        }
        // Each entry becomes one Crate under its saved key; an owner string that UUID.fromString
        // rejects throws IllegalArgumentException, and only that entry is skipped.
        for (Tag itemTag : root.getList("crates", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) itemTag;
            try {
                Crate crate = new Crate(UUID.fromString(tag.getString("owner")));
                if (tag.contains("lastSale", Tag.TAG_LONG)) {
                    crate.lastSale = tag.getLong("lastSale");
                } else {
                    // Older saves stored a sale day; use the start of that day.
                    crate.lastSale = tag.getLong("day") * DAY_TICKS;
                }
                for (Tag slotTag : tag.getList("items", Tag.TAG_COMPOUND)) {
                    CompoundTag entry = (CompoundTag) slotTag;
                    int slot = entry.getInt("slot");
                    // Slots outside 0..26 are dropped rather than indexing past the array.
                    if (slot >= 0 && slot < 27) {
                        crate.items[slot] = ItemStack.parseOptional(registry, entry.getCompound("stack"));
                    }
                }
                data.crates.put(tag.getString("key"), crate);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    /**
     * Writes only non-empty slots, each with its index, so load() restores the gaps; live
     * containers are not saved, but their setChanged has already copied into Crate.items.
     */
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registry) {
        ListTag entries = new ListTag();
        crates.forEach((key, crate) -> {
            CompoundTag crateTag = new CompoundTag();
            crateTag.putString("key", key);
            crateTag.putString("owner", crate.owner.toString());
            crateTag.putLong("lastSale", crate.lastSale);
            ListTag items = new ListTag();
            for (int i = 0; i < 27; i++) {
                if (!crate.items[i].isEmpty()) {
                    CompoundTag item = new CompoundTag();
                    item.putInt("slot", i);
                    item.put("stack", crate.items[i].save(registry));
                    items.add(item);
                }
            }
            crateTag.put("items", items);
            entries.add(crateTag);
        });
        root.put("crates", entries);
        root.putLong("lastAutomaticSaleTick", lastAutomaticSaleTick);
        return root;
    }

    /**
     * Persistent state for one crate: the owner fixed at creation and 27 stacks that are never
     * null, with EMPTY standing for a free slot.
     */
    private static final class Crate {
        final UUID owner;
        final ItemStack[] items = new ItemStack[27];
        /**
         * Carried through load and save; the legacy day form converts to the start of that day, so
         * day 2 becomes 48000.
         */
        long lastSale = Long.MIN_VALUE;
        Crate(UUID owner) {
            this.owner = owner;
            Arrays.fill(items, ItemStack.EMPTY);
        }
        boolean stocked() {
            for (ItemStack item : items) if (!item.isEmpty()) return true;
            return false;
        }
    }

    /**
     * Chest-sized view over a Crate, shared by every menu open on it; being an inner class lets
     * setChanged mark the enclosing data dirty.
     */
    private final class CrateContainer extends SimpleContainer {
        final Crate crate;
        /**
         * True while the constructor fills slots, because each super.setItem calls setChanged,
         * which would otherwise copy the still-empty later slots back over the crate's items.
         */
        boolean loading = true;
        CrateContainer(Crate crate) {
            super(27);
            this.crate = crate;
            for (int i = 0; i < 27; i++) super.setItem(i, crate.items[i].copy());
            loading = false;
        }
        @Override
        public void setChanged() {
            super.setChanged();
            if (loading) return;
            // Copies every slot rather than only the changed one, so Crate.items matches the
            // container after any edit.
            for (int i = 0; i < 27; i++) crate.items[i] = getItem(i).copy();
            ShippingCrates.this.setDirty();
        }
    }

    /**
     * Vanilla 9x3 chest menu bound to a shared CrateContainer, with its validity tied to the
     * crate's key and position.
     */
    private static final class CrateMenu extends ChestMenu {
        private final String crateKey;
        private final BlockPos pos;

        CrateMenu(int id, Inventory inventory, CrateContainer items, String key, BlockPos at) {
            super(MenuType.GENERIC_9x3, id, inventory, items, 3);
            this.crateKey = key;
            this.pos = at.immutable();
        }

        @Override
        public boolean stillValid(Player player) {
            // Client-side players pass; all checks run against the server player.
            if (!(player instanceof ServerPlayer serverPlayer)) return true;
            // 64.0 is 8 blocks squared, measured from the block centre.
            if (serverPlayer.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) > 64.0) return false;
            if (!serverPlayer.serverLevel().getBlockState(pos).is(RangesEconomy.SHIPPING_CRATE.get())) return false;
            ShippingCrates data = get(serverPlayer.serverLevel().getServer());
            Crate crate = data.crates.get(crateKey);
            // Closes the menu once the record is gone or allowed() fails, for example after the
            // player loses container permission on the claim.
            return crate != null && allowed(serverPlayer, crate, pos);
        }
    }

    /**
     * Capability lookup for automation at a crate: an insert-only handler over the record with
     * that key, or null when no record exists.
     */
    public static IItemHandler automationHandler(ServerLevel level, BlockPos pos) {
        ShippingCrates data = get(level.getServer());
        String crateKey = key(level, pos);
        if (!data.crates.containsKey(crateKey)) {
            // A physical-only crate is not a gameplay inventory. This prevents
            // automation from manufacturing one through the capability system.
            return null;
        }

        return new IItemHandler() {
            // Looks the record up on every call instead of capturing it, so once the key is gone
            // every slot reads empty and inserts are refused.
            private Crate crate() {
                return data.crates.get(crateKey);
            }

            private ItemStack slot(int slot) {
                Crate current = crate();
                if (current == null || slot < 0 || slot >= 27) return ItemStack.EMPTY;
                CrateContainer open = data.live.get(crateKey);
                // Reads the open container when present, so automation and players see the same
                // stacks.
                return open != null ? open.getItem(slot) : current.items[slot];
            }

            @Override
            public int getSlots() {
                return 27;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                // Returns a copy, so callers cannot change the stored stack except through
                // insertItem.
                return slot(slot).copy();
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                if (stack.isEmpty() || slot < 0 || slot >= 27) return stack;
                Crate current = crate();
                if (current == null) return stack;

                ItemStack existing = slot(slot);
                if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
                    return stack;
                }

                // Worked example: 60 of an item that stacks to 64, offered 10: limit 64, accepted
                // min(10, 64 − 60) = 4, and 6 are returned.
                int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
                if (!existing.isEmpty()) limit = Math.min(limit, existing.getMaxStackSize());
                int accepted = Math.min(stack.getCount(), Math.max(0, limit - existing.getCount()));
                if (accepted <= 0) return stack;

                if (!simulate) {
                    // Builds a new stack rather than growing the stored one in place, so nothing
                    // changes when simulate is true and every write goes through setItem or the
                    // array.
                    ItemStack updated = existing.isEmpty() ? stack.copyWithCount(accepted) : existing.copy();
                    if (!existing.isEmpty()) updated.grow(accepted);
                    CrateContainer open = data.live.get(crateKey);
                    if (open != null) {
                        // setItem on the open container fires setChanged, which copies back and
                        // marks dirty; with no container, the record is edited and marked
                        // directly.
                        open.setItem(slot, updated);
                    } else {
                        current.items[slot] = updated;
                        data.setDirty();
                    }
                }
                return accepted == stack.getCount()
                        ? ItemStack.EMPTY
                        : stack.copyWithCount(stack.getCount() - accepted);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Automation may only insert; it never takes items out of a crate.
                return ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                return 64;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Accepts any item; whether it sells is decided by ShippingPrices at sale time,
                // and unpriced stacks stay in the crate.
                return slot >= 0 && slot < 27 && !stack.isEmpty();
            }
        };
    }

    /**
     * The owner is always allowed. Anyone else needs the position protected and canAccess for
     * CONTAINERS.
     */
    private static boolean allowed(ServerPlayer p, Crate crate, BlockPos pos) {
        if (crate.owner.equals(p.getUUID())) return true;
        EconomyData economy = EconomyData.get(p.serverLevel().getServer());
        return economy.isProtected(p.serverLevel(), pos)
                && economy.canAccess(p.getUUID(), p.serverLevel(), pos, ClaimPermission.CONTAINERS);
    }

    /**
     * Opening an unknown position creates the record with the opener as owner, so the first opener
     * always passes allowed().
     */
    public static void open(ServerPlayer player, BlockPos pos) {
        ShippingCrates data = get(player.serverLevel().getServer());
        String id = key(player.serverLevel(), pos);
        Crate crate = data.crates.get(id);
        if (crate == null) {
            crate = new Crate(player.getUUID());
            data.crates.put(id, crate);
            data.setDirty();
            // Capabilities are recomputed because automationHandler returned null for this
            // position before the record existed.
            player.serverLevel().invalidateCapabilities(pos);
        }
        if (!allowed(player, crate, pos)) {
            player.sendSystemMessage(Component.literal("This shipping crate is owned or you lack container permission."));
            return;
        }
        Crate owned = crate;
        // computeIfAbsent gives every viewer of this crate the same container, so two players
        // editing at once change one set of slots.
        CrateContainer container = data.live.computeIfAbsent(id, k -> data.new CrateContainer(owned));
        player.openMenu(new SimpleMenuProvider(
                (menuId, inv, menuPlayer) -> new CrateMenu(menuId, inv, container, id, pos),
                Component.literal("Shipping Crate")));
    }

    /**
     * A crate without a record, or one with only empty slots, may be broken; any stack in any slot
     * keeps the block.
     */
    public static boolean mayRemoveBlock(ServerPlayer player, BlockPos pos) {
        Crate crate = get(player.serverLevel().getServer()).crates.get(key(player.serverLevel(), pos));
        return crate == null || !crate.stocked();
    }

    /** A shipping crate is only inventory if its bounded 27-slot state has stock. */
    public static boolean containsStock(ServerLevel level, BlockPos pos) {
        Crate crate = get(level.getServer()).crates.get(key(level, pos));
        return crate != null && crate.stocked();
    }

    /**
     * Drops the record and any open container only if the crate is empty; a stocked record stays
     * under its key, and placed() will not replace it.
     */
    public static void removed(ServerPlayer player, BlockPos pos) {
        ShippingCrates data = get(player.serverLevel().getServer());
        String id = key(player.serverLevel(), pos);
        Crate crate = data.crates.get(id);
        if (crate != null && !crate.stocked()) {
            data.crates.remove(id);
            data.live.remove(id);
            data.setDirty();
        }
        // Invalidated in both cases, so automation queries again and gets null once the record is
        // gone.
        player.serverLevel().invalidateCapabilities(pos);
    }

    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // Ignores placements by non-players, placements of other blocks and events another
        // listener already canceled.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !event.getPlacedBlock().is(RangesEconomy.SHIPPING_CRATE.get())
                || event.isCanceled()) return;
        ShippingCrates data = get(player.serverLevel().getServer());
        String id = key(player.serverLevel(), event.getPos());
        Crate previous = data.crates.get(id);
        if (previous != null && previous.stocked()) {
            // Never replace a live stocked inventory with a fresh owner. If
            // protection misses one placement path, this is the final safety net.
            player.serverLevel().invalidateCapabilities(event.getPos());
            return;
        }
        // The placer becomes owner of a fresh empty record, replacing any empty one left at the
        // key.
        Crate crate = new Crate(player.getUUID());
        data.crates.put(id, crate);
        // Discards a container left open on the old record, so a later open() builds one over the
        // new record.
        data.live.remove(id);
        data.setDirty();
        player.serverLevel().invalidateCapabilities(event.getPos());
    }


    /**
     * Tally for one sellCrate call; unsupportedStacks counts stacks left in place because they had
     * no price or would overflow.
     */
    private static final class SaleResult {
        long payout;
        int stacks;
        int items;
        int unsupportedStacks;
        boolean creditFailed;

        /**
         * A crate counts as sold only if some stacks were priced and the bank credit went through.
         */
        boolean soldAnything() {
            return stacks > 0 && payout > 0L && !creditFailed;
        }
    }

    /**
     * Prices each non-empty slot, credits the owner's bank once with the total and only then
     * empties the sold slots; after a failed credit nothing is removed. Example: 16 items at 5 and
     * 3 items at 0 pay 80, clear one slot and report one unsupported stack.
     */
    private static SaleResult sellCrate(MinecraftServer server,
                                        ShippingCrates data,
                                        String crateKey,
                                        Crate crate,
                                        boolean notifyOwner) {
        SaleResult result = new SaleResult();
        boolean[] sold = new boolean[27];
        for (int i = 0; i < 27; i++) {
            ItemStack stack = crate.items[i];
            if (stack.isEmpty()) continue;
            long unit = ShippingPrices.price(stack);
            // Checking unit against Long.MAX_VALUE / count keeps unit × count from wrapping; a
            // price of 0 or less also leaves the stack.
            if (unit <= 0 || unit > Long.MAX_VALUE / stack.getCount()) {
                // Keep unpriced or overflow-range items in the crate.
                result.unsupportedStacks++;
                continue;
            }
            long value = unit * stack.getCount();
            // Skips a stack that would push the crate total past Long.MAX_VALUE, keeping the
            // earlier stacks in the sale.
            if (result.payout > Long.MAX_VALUE - value) {
                result.unsupportedStacks++;
                continue;
            }
            result.payout += value;
            result.stacks++;
            result.items += stack.getCount();
            sold[i] = true;
        }
        // Nothing priced means no bank call and no dirty mark.
        if (result.payout <= 0) {
            return result;
        }
        EconomyData money = EconomyData.get(server);
        if (!money.creditChecked(crate.owner, result.payout)) {
            result.creditFailed = true;
            return result;
        }

        // Remove only after the bank credit succeeds.
        CrateContainer container = data.live.get(crateKey);
        for (int i = 0; i < 27; i++) {
            if (!sold[i]) continue;
            // Clearing through the open container lets its viewers see the change and syncs
            // Crate.items via setChanged.
            if (container != null) container.setItem(i, ItemStack.EMPTY);
            else crate.items[i] = ItemStack.EMPTY;
        }

        data.setDirty();
        if (notifyOwner) {
            // Offline owners get no message; the credit already stands.
            ServerPlayer owner = server.getPlayerList().getPlayer(crate.owner);
            if (owner != null) owner.sendSystemMessage(Component.literal("Shipping Crate sold " + result.items
                    + " item" + (result.items == 1 ? "" : "s") + " for $" + result.payout
                    + ". Bank balance: $" + money.balance(crate.owner)));
        }
        return result;
    }

    /** Administrative override that sells every crate now and returns a summary. */
    public static String forceShip(MinecraftServer server) {
        // Unlike serverTick, this ignores the schedule and leaves lastAutomaticSaleTick unchanged.
        ShippingCrates data = get(server);
        int checked = 0;
        int stocked = 0;
        int soldCrates = 0;
        int totalStacks = 0;
        int totalItems = 0;
        int unsupported = 0;
        int creditFailures = 0;
        long totalPayout = 0L;

        for (Map.Entry<String, Crate> entry : data.crates.entrySet()) {
            checked++;
            Crate crate = entry.getValue();
            if (crate.stocked()) stocked++;
            SaleResult result = sellCrate(server, data, entry.getKey(), crate, true);
            unsupported += result.unsupportedStacks;
            if (result.creditFailed) creditFailures++;
            if (!result.soldAnything()) continue;
            soldCrates++;
            totalStacks += result.stacks;
            totalItems += result.items;
            // Saturates at Long.MAX_VALUE instead of wrapping when summing many crates.
            if (totalPayout > Long.MAX_VALUE - result.payout) totalPayout = Long.MAX_VALUE;
            else totalPayout += result.payout;
        }
        data.setDirty();
        return "Force ship: checked " + checked + " crate" + (checked == 1 ? "" : "s") + ", "
                + stocked + " stocked, sold " + totalItems + " item" + (totalItems == 1 ? "" : "s")
                + " in " + totalStacks + " stack" + (totalStacks == 1 ? "" : "s")
                + " from " + soldCrates + " crate" + (soldCrates == 1 ? "" : "s")
                + " for $" + totalPayout
                + (unsupported > 0 ? ", " + unsupported + " unsupported stack" + (unsupported == 1 ? "" : "s") + " left in place" : "")
                + (creditFailures > 0 ? ", " + creditFailures + " bank credit failure" + (creditFailures == 1 ? "" : "s") : "")
                + ".";
    }

    /** Runs automatic sales at each configured 24-hour Minecraft time. */
    public static void serverTick(MinecraftServer server) {
        // Check the schedule once per second rather than every tick.
        if (server.getTickCount() % 20 != 0) return;

        ShippingCrates data = get(server);
        long now = server.overworld().getDayTime();
        // Sale times come as day ticks; values outside 0..23999 are folded into the day by
        // floorMod below.
        int[] schedule = Config.shippingSaleTicks();

        // If an operator skipped the clock backward past a sale, that older
        // boundary has already passed and must not become due later today.
        if (data.lastObservedDayTime != Long.MIN_VALUE
                && now < data.lastObservedDayTime) {
            // Example: schedule {14000}, clock set back from 40000 to 20000: the newest occurrence
            // before 20000 is 14000, which becomes the last sale, so the next sale waits for
            // 38000.
            data.lastAutomaticSaleTick = latestOccurrenceBefore(now, schedule);
            data.setDirty();
        }
        data.lastObservedDayTime = now;

        // Nothing is due with an empty schedule (MIN_VALUE) or when the newest occurrence was
        // already run; one pass covers any number of missed occurrences.
        long due = latestOccurrenceAtOrBefore(now, schedule);
        if (due == Long.MIN_VALUE || due <= data.lastAutomaticSaleTick) return;

        int stocked = 0;
        int soldCrates = 0;
        int totalItems = 0;
        long payout = 0L;
        for (Map.Entry<String, Crate> entry : data.crates.entrySet()) {
            Crate crate = entry.getValue();
            if (crate.stocked()) stocked++;
            SaleResult result = sellCrate(server, data, entry.getKey(), crate, true);
            if (!result.soldAnything()) continue;
            soldCrates++;
            totalItems += result.items;
            if (payout > Long.MAX_VALUE - result.payout) {
                payout = Long.MAX_VALUE;
            } else {
                payout += result.payout;
            }
        }
        // Mark the tick consumed even when a bank credit fails. The crate keeps
        // its items for the next pass or a manual force-ship.
        data.lastAutomaticSaleTick = due;
        data.setDirty();
        // Reduced to a tick within the day, used only for the log label.
        int dueTick = (int) Math.floorMod(due, DAY_TICKS);
        RangesEconomy.LOGGER.info("Scheduled {} shipping pass: {} persisted crate(s), {} stocked, {} sold, {} item(s), ${} paid.",
                clockLabel(dueTick), data.crates.size(), stocked, soldCrates, totalItems, payout);
    }

    /** Returns the newest configured occurrence at or before {@code now}. */
    private static long latestOccurrenceAtOrBefore(long now, int[] schedule) {
        // Example: now 30000, schedule {14000, 23000}: day 1 gives 38000 and 47000, both later
        // than now, so each moves back a day to 14000 and 23000; the newest, 23000, is returned.
        if (schedule == null || schedule.length == 0) return Long.MIN_VALUE;
        long day = Math.floorDiv(now, DAY_TICKS);
        long best = Long.MIN_VALUE;
        for (int tick : schedule) {
            long candidate = day * DAY_TICKS + Math.floorMod(tick, DAY_TICKS);
            // If today's configured time has not come yet, yesterday's is due.
            if (candidate > now) candidate -= DAY_TICKS;
            if (candidate > best) best = candidate;
        }
        return best;
    }

    /** Returns the newest occurrence strictly before {@code now}. */
    private static long latestOccurrenceBefore(long now, int[] schedule) {
        // Keeps now − 1 from wrapping around to Long.MAX_VALUE.
        if (now == Long.MIN_VALUE) return Long.MIN_VALUE;
        return latestOccurrenceAtOrBefore(now - 1L, schedule);
    }

    /** Formats a day tick as a 24-hour clock time, with tick 0 at 06:00. */
    private static String clockLabel(int minecraftTick) {
        // One tick is 0.06 minutes (1000 ticks an hour), and the 360-minute offset puts tick 0 at
        // 06:00; example: 18000 gives 1080 + 360 = 1440, wrapped to 00:00.
        int minecraftMinute = (int) Math.round(Math.floorMod(minecraftTick, DAY_TICKS) * 0.06);
        int clockMinute = Math.floorMod(minecraftMinute + 360, 1440);
        return String.format(Locale.ROOT, "%02d:%02d", clockMinute / 60, clockMinute % 60);
    }
}
