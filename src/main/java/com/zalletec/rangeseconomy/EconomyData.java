/*
 * Holds the server's persistent economy and land-claim state as one SavedData: bank balances,
 * wallets, rectangular claims with captured terrain heights, subdivisions inside claims, and
 * per-player permission bits and mod rules for each plot. Commands and the claim editor call the
 * public mutators, which validate their input, return a message string or a boolean, and call
 * setDirty so the game writes the change through save. load rebuilds the same collections and
 * migrates permission flags from files written before version 2. Access checks find the first
 * claim containing a column, then a subdivision of the same owner inside it, and resolve the
 * player's bits from a personal override or the Everyone flags. Money moves between the bank,
 * which reports a starting amount for unknown players, and a wallet, which starts at zero, and
 * claim purchases are paid from the bank.
 */
package com.zalletec.rangeseconomy;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Only get() hands out the shared instance and only get() and load() construct one, so every
 * command works on the same maps and lists.
 */
public final class EconomyData extends SavedData {
    private static final String KEY = "ranges_economy";
    /**
     * STARTING_MONEY is what balance() reports for a player with no stored entry. BLOCK_PRICE is
     * charged per newly claimed x/z column, so 50 added columns cost 250.
     */
    private static final long STARTING_MONEY = 1000L; private static final long BLOCK_PRICE = 5L;
    /**
     * Low 22 bits set. Flags read from disk are ANDed with it, setters reject any value above it,
     * and the "all" test permission maps to it.
     */
    public static final int PERMISSION_MASK = 0b11_1111_1111_1111_1111_1111;
    /**
     * nameUUIDFromBytes is deterministic, so the same id comes back after every restart and saved
     * admin claims keep matching it.
     */
    public static final UUID ADMIN_OWNER = UUID.nameUUIDFromBytes("rangeseconomy:server_admin_land".getBytes(StandardCharsets.UTF_8));
    /**
     * Players who have used their one 100-block free allowance. load also adds the owner of every
     * claim that is neither a test nor an admin claim.
     */
    private final Set<UUID> freeClaimsUsed = new HashSet<>();
    /**
     * Bank money; a missing entry reads as STARTING_MONEY, not zero.
     */
    private final Map<UUID, Long> balances = new HashMap<>();
    /**
     * Wallet money; a missing entry reads as zero.
     */
    private final Map<UUID, Long> wallets = new HashMap<>();
    /**
     * Lookups return the first match in list order, so when several claims contain a point, the
     * earliest added one answers.
     */
    private final List<Claim> claims = new ArrayList<>();
    /**
     * Subdivisions hold no reference to their parent; they are tied to a claim only by same owner,
     * same dimension and bounds inside the claim's bounds.
     */
    private final List<Subdivision> subdivisions = new ArrayList<>();
    /**
     * An entry with an invalid mod id, or a player rule with a malformed UUID, is skipped on its
     * own without losing the rest.
     */
    private static void loadModRules(CompoundTag from, Map<String,Boolean> everyone, Map<UUID,Map<String,Boolean>> players){
        // Everyone rules: one compound per mod id; a missing "allowed" key reads as false, i.e. a
        // deny.
        for(Tag t:from.getList("modRules",Tag.TAG_COMPOUND)){CompoundTag e=(CompoundTag)t;String id=e.getString("modId");if(validModId(id))everyone.put(id,e.getBoolean("allowed"));}
        // Player rules are regrouped into one nested map per player via computeIfAbsent, the same
        // shape modAllowed reads.
        for(Tag t:from.getList("playerModRules",Tag.TAG_COMPOUND)){CompoundTag e=(CompoundTag)t;try{String id=e.getString("modId");if(validModId(id))players.computeIfAbsent(UUID.fromString(e.getString("player")),x->new HashMap<>()).put(id,e.getBoolean("allowed"));}catch(IllegalArgumentException ignored){}}
    }
    /**
     * Writes the inverse of loadModRules: one flat compound per Everyone rule and one per (player,
     * mod) pair, which load then regroups by player.
     */
    private static void saveModRules(CompoundTag into, Map<String,Boolean> everyone, Map<UUID,Map<String,Boolean>> players){ListTag g=new ListTag();everyone.forEach((id,a)->{CompoundTag e=new CompoundTag();e.putString("modId",id);e.putBoolean("allowed",a);g.add(e);});into.put("modRules",g);ListTag p=new ListTag();players.forEach((u,m)->m.forEach((id,a)->{CompoundTag e=new CompoundTag();e.putString("player",u.toString());e.putString("modId",id);e.putBoolean("allowed",a);p.add(e);}));into.put("playerModRules",p);}    
    /**
     * Accepts 1 to 128 characters of lowercase letters, digits, '_', '.' and '-'; "create" passes,
     * "Create" and the empty string fail. Callers treat an invalid id as "no mod rule applies"
     * rather than as a denial.
     */
    private static boolean validModId(String id){return id!=null&&id.length()<=128&&id.matches("[a-z0-9_.-]+");}
    /**
     * Resolution order is personal entry, then Everyone entry, then the inherited value. If
     * Everyone denies "foo" but the player's own map allows it, the result is true; subdivisions
     * pass the claim's answer as inherited so an unset subdivision rule keeps the claim's
     * decision.
     */
    private static boolean modAllowed(UUID player, Map<String,Boolean> everyone, Map<UUID,Map<String,Boolean>> players, String modId, boolean inherited){Map<String,Boolean> personal=players.get(player);if(personal!=null&&personal.containsKey(modId))return personal.get(modId);return everyone.getOrDefault(modId,inherited);}    private EconomyData() {}
    /**
     * Stored in the overworld's data storage: loaded through load() if the file exists, otherwise
     * a fresh empty instance. One object serves every dimension, which is why each plot records
     * its dimension as a string.
     */
    public static EconomyData get(MinecraftServer server) { return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(EconomyData::new, EconomyData::load), KEY); }
    private static EconomyData load(CompoundTag tag, HolderLookup.Provider provider) {
        var data = new EconomyData();
        // A file without "permissionVersion" reads 0 and is treated as legacy; save always writes
        // 2, so migration happens once per old file.
        boolean legacyPermissions = tag.getInt("permissionVersion") < 2;
        var money = tag.getList("balances", Tag.TAG_COMPOUND);
        // A balance entry with a malformed owner UUID is skipped; the amount is taken as stored,
        // without range checks.
        for (int i = 0; i < money.size(); i++) { var entry = money.getCompound(i); try { data.balances.put(UUID.fromString(entry.getString("owner")), entry.getLong("amount")); } catch (IllegalArgumentException ignored) { } }
        var walletTags = tag.getList("wallets", Tag.TAG_COMPOUND);
        // Same rules as balances: an unparseable owner drops just that wallet entry.
        for (int i = 0; i < walletTags.size(); i++) { var e = walletTags.getCompound(i); try { data.wallets.put(UUID.fromString(e.getString("owner")), e.getLong("amount")); } catch (IllegalArgumentException ignored) { } }
        var savedClaims = tag.getList("claims", Tag.TAG_COMPOUND);
        for (int i = 0; i < savedClaims.size(); i++) { var entry = savedClaims.getCompound(i);
            // A missing name becomes "Claim" and a missing surfaceY becomes the MIN_VALUE
            // sentinel, which makes terrainAt use the live heightmap. Saved heights are kept only
            // if the array length equals width times depth (a 10x10 claim needs 100 ints);
            // otherwise terrainHeights stays null. A malformed owner or testCreator UUID throws to
            // the outer catch and the whole claim is skipped.
            try { var c = new Claim(UUID.fromString(entry.getString("owner")), entry.getString("dimension"), entry.getInt("minX"), entry.getInt("minZ"), entry.getInt("maxX"), entry.getInt("maxZ"), entry.contains("name") ? entry.getString("name") : "Claim"); c.surfaceY = entry.contains("surfaceY") ? entry.getInt("surfaceY") : Integer.MIN_VALUE; int[] savedHeights = entry.getIntArray("terrainHeights"); if (savedHeights.length == (long)(c.maxX - c.minX + 1) * (c.maxZ - c.minZ + 1)) c.terrainHeights = savedHeights; c.admin = entry.getBoolean("admin"); c.pvpEnabled = entry.getBoolean("pvpEnabled"); c.testOnly = entry.getBoolean("testOnly"); if (c.testOnly && entry.contains("testCreator")) c.testCreator = UUID.fromString(entry.getString("testCreator")); c.globalFlags = entry.contains("globalFlags") ? entry.getInt("globalFlags") & PERMISSION_MASK : 0; if (legacyPermissions) c.globalFlags = ClaimPermission.migrateLegacy(c.globalFlags);
                // A malformed trusted UUID also reaches the outer catch, so that claim is skipped
                // as a whole.
                var trusted = entry.getList("trusted", Tag.TAG_STRING); for (int j = 0; j < trusted.size(); j++) c.trusted.add(UUID.fromString(trusted.getString(j)));
                // Each access entry has its own try, so a bad player id loses only that override;
                // flags are masked, or migrated when legacy.
                var access = entry.getList("access", Tag.TAG_COMPOUND); for (Tag t : access) { var a = (CompoundTag) t; try { c.permissions.put(UUID.fromString(a.getString("player")), legacyPermissions ? ClaimPermission.migrateLegacy(a.getInt("flags")) : a.getInt("flags") & PERMISSION_MASK); } catch (IllegalArgumentException ignored) { } }
                loadModRules(entry,c.globalMods,c.playerMods);
                // The claim is added only after every field parsed, so a failure never leaves a
                // half-built claim in the list.
                data.claims.add(c); } catch (IllegalArgumentException ignored) { }
        }
        // Restores the saved set; malformed ids are skipped one by one.
        var used = tag.getList("freeClaimsUsed", Tag.TAG_STRING); for (int i = 0; i < used.size(); i++) { try { data.freeClaimsUsed.add(UUID.fromString(used.getString(i))); } catch (IllegalArgumentException ignored) { } }
        // Any owner of a regular claim counts as having used the free allowance even when the
        // saved set lacks them; test and admin claims do not count.
        for (Claim c : data.claims) if (!c.testOnly && !c.admin) data.freeClaimsUsed.add(c.owner);
        // Subdivisions use the same masking and migration as claims, but all parsing shares one
        // try, so one bad player UUID in "permissions" drops the entire subdivision.
        var subs = tag.getList("subdivisions", Tag.TAG_COMPOUND); for (int i = 0; i < subs.size(); i++) { try { var e = subs.getCompound(i); var sub = new Subdivision(UUID.fromString(e.getString("owner")), e.getString("dimension"), e.getString("name"), e.getInt("minX"), e.getInt("minZ"), e.getInt("maxX"), e.getInt("maxZ")); sub.globalFlags = e.contains("globalFlags") ? e.getInt("globalFlags") & PERMISSION_MASK : 0; if (legacyPermissions) sub.globalFlags = ClaimPermission.migrateLegacy(sub.globalFlags); var perms = e.getList("permissions", Tag.TAG_COMPOUND); for (int j = 0; j < perms.size(); j++) { var perm = perms.getCompound(j); sub.permissions.put(UUID.fromString(perm.getString("player")), legacyPermissions ? ClaimPermission.migrateLegacy(perm.getInt("flags")) : perm.getInt("flags") & PERMISSION_MASK); } loadModRules(e,sub.globalMods,sub.playerMods); data.subdivisions.add(sub); } catch (IllegalArgumentException ignored) { } }
        // Marking dirty after migration makes the next save write the migrated flags together with
        // version 2, so the on-disk data leaves the legacy format.
        if (legacyPermissions) data.setDirty(); return data;
    }
    /**
     * Rewrites the whole state every time; the version marker lets load skip migration on the next
     * start.
     */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        var money = new ListTag(); balances.forEach((id, amount) -> { var e = new CompoundTag(); e.putString("owner", id.toString()); e.putLong("amount", amount); money.add(e); });
        tag.putInt("permissionVersion", 2);
        tag.put("balances", money);
        var walletTags = new ListTag(); wallets.forEach((id, amount) -> { var e = new CompoundTag(); e.putString("owner", id.toString()); e.putLong("amount", amount); walletTags.add(e); });
        tag.put("wallets", walletTags);
        var savedClaims = new ListTag();
        // admin/pvpEnabled and testOnly/testCreator are written only when set; load reads an
        // absent boolean as false, so they round-trip. surfaceY is always written, including the
        // MIN_VALUE sentinel.
        for (Claim c : claims) { var e = new CompoundTag(); e.putString("owner", c.owner.toString()); e.putString("dimension", c.dimension); e.putString("name", c.name); if (c.admin) { e.putBoolean("admin", true); e.putBoolean("pvpEnabled", c.pvpEnabled); } if (c.testOnly) { e.putBoolean("testOnly", true); if (c.testCreator != null) e.putString("testCreator", c.testCreator.toString()); } e.putInt("surfaceY", c.surfaceY);
            e.putInt("globalFlags", c.globalFlags);
            // With no heights the key is omitted; load then gets an empty array, whose length 0
            // never equals an area of at least 1, so terrainHeights stays null.
            if (c.terrainHeights != null) e.putIntArray("terrainHeights", c.terrainHeights); e.putInt("minX", c.minX); e.putInt("minZ", c.minZ); e.putInt("maxX", c.maxX); e.putInt("maxZ", c.maxZ);
            var trusted = new ListTag(); for (UUID id : c.trusted) trusted.add(StringTag.valueOf(id.toString())); e.put("trusted", trusted);
            // Claim overrides go under "access"; subdivisions write theirs under "permissions",
            // matching what load reads for each.
            var access = new ListTag(); c.permissions.forEach((id, flags) -> { var a = new CompoundTag(); a.putString("player", id.toString()); a.putInt("flags", flags); access.add(a); }); e.put("access", access);
            saveModRules(e,c.globalMods,c.playerMods);
            savedClaims.add(e); }
        tag.put("claims", savedClaims);
        // Persisted even though load rebuilds part of it from regular claims, because owners who
        // deleted their claims must stay marked.
        var used = new ListTag(); for (UUID id : freeClaimsUsed) used.add(StringTag.valueOf(id.toString())); tag.put("freeClaimsUsed", used);
        // Mirrors the subdivision part of load; subdivisions have no trusted set or terrain data
        // to save.
        var subs = new ListTag(); for (Subdivision sub : subdivisions) { var e = new CompoundTag(); e.putString("owner", sub.owner.toString()); e.putString("dimension", sub.dimension); e.putString("name", sub.name); e.putInt("minX", sub.minX); e.putInt("minZ", sub.minZ); e.putInt("maxX", sub.maxX); e.putInt("maxZ", sub.maxZ); e.putInt("globalFlags", sub.globalFlags); var perms = new ListTag(); sub.permissions.forEach((id, flags) -> { var t = new CompoundTag(); t.putString("player", id.toString()); t.putInt("flags", flags); perms.add(t); }); e.put("permissions", perms); saveModRules(e,sub.globalMods,sub.playerMods); subs.add(e); }
        tag.put("subdivisions", subs); return tag;
    }
    /**
     * Swaps wallet amounts between two players in one step: both offers are taken out first, then
     * each side receives the other's, and neither final wallet may exceed limit. With limit 1000,
     * a at 900 offering 100 and b at 500 offering 300: aAfter 800, bAfter 200, and 300 > 1000 -
     * 800, so it is rejected because a would end at 1100.
     */
    public boolean exchangeWallets(UUID a, UUID b, long aOffers, long bOffers, long limit) {
        // Same player, a negative offer, or an offer larger than the wallet fails with no change.
        if (a.equals(b) || aOffers < 0L || bOffers < 0L || wallet(a) < aOffers || wallet(b) < bOffers) return false;
        long aAfter = wallet(a) - aOffers, bAfter = wallet(b) - bOffers;
        // The limits are checked as subtractions from limit rather than by adding to the balances,
        // which keeps the comparison within long range.
        if (bOffers > limit - aAfter || aOffers > limit - bAfter) return false;
        // Both wallets are written before a single setDirty, so no state exists where only one
        // side has been paid.
        wallets.put(a, aAfter + bOffers); wallets.put(b, bAfter + aOffers); setDirty(); return true;
    }
    /**
     * Zero for anyone without a wallet entry.
     */
    public long wallet(UUID player) { return wallets.getOrDefault(player, 0L); }
    /**
     * Moves money from bank to wallet. The amount must be positive, at most limit, and must not
     * push the wallet past limit; pay() is evaluated last, so the bank is charged only after every
     * other check passed. Limit 500, wallet 450, amount 100: 450 > 400, so it fails and nothing
     * changes.
     */
    public boolean withdraw(UUID player, long amount, long limit) { if (amount <= 0L || amount > limit || wallet(player) > limit - amount || !pay(player, amount)) return false; wallets.put(player, wallet(player) + amount); setDirty(); return true; }
    /**
     * Moves money from wallet to bank. The overflow check matches credit()'s own guard, so once it
     * passes credit() is certain to apply and no wallet money disappears.
     */
    public boolean deposit(UUID player, long amount) { if (amount <= 0L || wallet(player) < amount || Long.MAX_VALUE - balance(player) < amount) return false; wallets.put(player, wallet(player) - amount); credit(player, amount); setDirty(); return true; }
    /**
     * Zero is accepted and succeeds without changing the amount; the wallet is never driven below
     * zero.
     */
    public boolean payWallet(UUID player, long amount) { if (amount < 0L || wallet(player) < amount) return false; wallets.put(player, wallet(player) - amount); setDirty(); return true; }
    /**
     * Negative or overflowing amounts are ignored silently, with no indication to the caller.
     */
    public void refundWallet(UUID player, long amount) { if (amount < 0L || Long.MAX_VALUE - wallet(player) < amount) return; wallets.put(player, wallet(player) + amount); setDirty(); }
    /**
     * A player with no entry reports STARTING_MONEY, so their first debit or credit starts from
     * 1000.
     */
    public long balance(UUID player) { return balances.getOrDefault(player, STARTING_MONEY); }
    /**
     * Non-positive or overflowing amounts are dropped without notice; use creditChecked to learn
     * whether money was added.
     */
    public void credit(UUID player, long amount) { if (amount <= 0L || Long.MAX_VALUE - balance(player) < amount) return; balances.put(player, balance(player) + amount); setDirty(); }
    /**
     * Repeats credit()'s guard so the result says whether the credit took place.
     */
    public boolean creditChecked(UUID player, long amount) { if (amount <= 0L || Long.MAX_VALUE - balance(player) < amount) return false; credit(player, amount); return true; }
    public boolean debit(UUID player, long amount) { return pay(player, amount); }
    /**
     * A zero amount passes and writes the balance explicitly; an amount above the balance fails
     * with no change, so balances never go negative through here.
     */
    private boolean pay(UUID player, long amount) { if (amount < 0L || balance(player) < amount) return false; balances.put(player, balance(player) - amount); setDirty(); return true; }
    /**
     * Only an online player can count as an operator; an offline UUID resolves to no player and
     * gets false.
     */
    private static boolean operator(UUID player, ServerLevel level) { var online = level.getServer().getPlayerList().getPlayer(player); return online != null && online.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS); }
    /**
     * Creates a free 10x10 admin claim spanning center-5 to center+4 on each axis: center (100, y,
     * 200) gives (95, 195) to (104, 204). It charges nothing and does not touch the free-claim
     * set.
     */
    public String createAdminClaim(ServerLevel level, BlockPos center, String name) {
        int minX = center.getX() - 5, minZ = center.getZ() - 5, maxX = center.getX() + 4, maxZ = center.getZ() + 4;
        if (!validRect(minX, minZ, maxX, maxZ)) return "Invalid claim size.";
        var plot = new Claim(ADMIN_OWNER, level.dimension().location().toString(), minX, minZ, maxX, maxZ, cleanName(name, "Admin Claim"));
        // The settlement check runs first, so land inside a settlement reports that reason even
        // when it also overlaps a claim.
        if (SettlementsCompatibility.blocksClaim(level, minX, minZ, maxX, maxZ)) return "Admin claim overlaps a settlement claim.";
        if (overlaps(plot, null)) return "Admin claim overlaps existing claimed land.";
        // surfaceY is the heightmap at the center minus one, the top blocking block.
        // captureTerrain with null samples every column fresh; PvP starts off.
        plot.admin = true; plot.pvpEnabled = false; plot.surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX(), center.getZ()) - 1; plot.captureTerrain(level, null); claims.add(plot); setDirty();
        return "Admin claim created: " + plot.name + " " + plot.bounds() + "; free; PvP OFF. Open the usual claim map to edit it.";
    }

    /**
     * For an operator whose rectangle exactly matches an admin claim or admin subdivision, edits
     * are applied as ADMIN_OWNER; otherwise as the actor, so the exact-bounds lookups in the
     * editor methods find the intended plot.
     */
    public UUID editorOwner(ServerPlayer actor, boolean subdivision, int minX, int minZ, int maxX, int maxZ) {
        String dim = actor.serverLevel().dimension().location().toString();
        if (actor.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS)) {
            if (subdivision) { if (exactSubdivision(ADMIN_OWNER, dim, minX, minZ, maxX, maxZ) != null) return ADMIN_OWNER; }
            else { var admin = exactClaim(ADMIN_OWNER, dim, minX, minZ, maxX, maxZ); if (admin != null && admin.admin) return ADMIN_OWNER; }
        }
        return actor.getUUID();
    }
    /**
     * An operator drawing a rectangle fully inside any admin claim in their dimension creates it
     * as ADMIN_OWNER, which lets subdivisions of admin land belong to that owner.
     */
    public UUID editorCreationOwner(ServerPlayer actor, int minX, int minZ, int maxX, int maxZ) {
        String dim = actor.serverLevel().dimension().location().toString();
        if (actor.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS)) for (Claim c : claims) if (c.admin && c.dimension.equals(dim) && minX >= c.minX && maxX <= c.maxX && minZ >= c.minZ && maxZ <= c.maxZ) return ADMIN_OWNER;
        return actor.getUUID();
    }
    /**
     * Returns a message for the player instead of failing when the rectangle no longer matches an
     * admin claim.
     */
    public String adminPvp(String dimension, int minX, int minZ, int maxX, int maxZ, boolean enabled) { var c = exactClaim(ADMIN_OWNER, dimension, minX, minZ, maxX, maxZ); if (c == null || !c.admin) return "That admin claim no longer exists. Reopen the map."; c.pvpEnabled = enabled; setDirty(); return "PvP " + (enabled ? "enabled" : "disabled") + " in admin claim " + c.name + "."; }
    /**
     * Uses the first admin claim containing the position and passes its exact bounds to adminPvp.
     */
    public String adminPvpAt(ServerLevel level, BlockPos pos, boolean enabled) { for (Claim c : claims) if (c.admin && c.dimension.equals(level.dimension().location().toString()) && c.contains(pos)) return adminPvp(c.dimension, c.minX, c.minZ, c.maxX, c.maxZ, enabled); return "Stand inside an admin claim."; }
    /**
     * PvP is allowed everywhere except inside an admin claim whose pvpEnabled is false; the first
     * admin claim containing the column decides.
     */
    public boolean pvpAllowed(ServerLevel level, BlockPos pos) { String dim = level.dimension().location().toString(); for (Claim c : claims) if (c.admin && c.dimension.equals(dim) && c.contains(pos)) return c.pvpEnabled; return true; }
    /**
     * Shared by preview and purchase so both run identical checks; with commit false it returns
     * after computing the cost, before any state changes.
     */
    private String evaluatePurchase(UUID owner, ServerLevel level, BlockPos center, int north, int south, int east, int west, boolean commit) {
        String dimension = level.dimension().location().toString();
        // Each margin must lie in 0..10000; the check keeps the long arithmetic below within
        // world-bound range.
        if (north < 0 || south < 0 || east < 0 || west < 0 || north > 10000 || south > 10000 || east > 10000 || west > 10000) return "Invalid boundary adjustment.";
        // Grows the owner's first claim containing the center if there is one; otherwise starts a
        // new 10x10 box around the center widened by the margins.
        Claim current = claims.stream().filter(c -> c.owner.equals(owner) && c.dimension.equals(dimension) && c.contains(center)).findFirst().orElse(null);
        // Long arithmetic keeps extreme int coordinates from overflowing before the world-bound
        // check. New claim at (0, 0) with north 2 and east 3: x -5..7, z -7..4, i.e. 13 x 12 = 156
        // columns.
        long minX = current == null ? (long)center.getX() - 5L - west : (long)current.minX - west;
        long minZ = current == null ? (long)center.getZ() - 5L - north : (long)current.minZ - north;
        long maxX = current == null ? (long)center.getX() + 4L + east : (long)current.maxX + east;
        long maxZ = current == null ? (long)center.getZ() + 4L + south : (long)current.maxZ + south;
        if (minX < -30_000_000L || maxX > 30_000_000L || minZ < -30_000_000L || maxZ > 30_000_000L) return "Claim exceeds the world boundary.";
        // added is the number of columns gained over the current claim, or the full area for a new
        // one; the whole claim is capped at 1,000,000 columns.
        long newArea = (maxX - minX + 1L) * (maxZ - minZ + 1L), oldArea = current == null ? 0L : area(current), added = newArea - oldArea;
        if (added < 0L || newArea > 1_000_000L) return "Claim exceeds the allowed size.";
        // An existing claim with all margins zero is refused, while zero margins with no current
        // claim still buy the default 10x10.
        if (current != null && added == 0L) return "No changes to purchase.";
        var next = new Claim(owner, dimension, (int)minX, (int)minZ, (int)maxX, (int)maxZ, current == null ? "Claim" : current.name);
        if (SettlementsCompatibility.blocksClaim(level, next.minX, next.minZ, next.maxX, next.maxZ)) return "Cannot purchase: land overlaps a settlement claim.";
        if (overlaps(next, current)) return "Cannot purchase: land overlaps another claim.";
        // Refuses the change if one of the owner's subdivisions that sits inside the current claim
        // would end up outside the new bounds.
        if (current != null && subdivisions.stream().anyMatch(sub -> sub.owner.equals(owner) && sub.dimension.equals(dimension) && (sub.minX < next.minX || sub.maxX > next.maxX || sub.minZ < next.minZ || sub.maxZ > next.maxZ) && sub.minX >= current.minX && sub.maxX <= current.maxX && sub.minZ >= current.minZ && sub.maxZ <= current.maxZ)) return "Expansion would exclude an existing subdivision.";
        // A first-ever claim gets 100 free columns. A first 156-column claim costs (156 - 100) * 5
        // = 280, the same size later costs 780, and a first default 10x10 costs 0.
        long free = current == null && !freeClaimsUsed.contains(owner) ? 100L : 0L, cost = Math.max(0L, added - free) * BLOCK_PRICE;
        // Runs before the preview return, so a preview already reports a shortfall.
        if (balance(owner) < cost) return "Not enough bank money. Purchase costs $" + cost;
        if (!commit) return "Claim preview: " + next.bounds() + "; " + added + " new blocks; cost $" + cost + "; bank $" + balance(owner);
        // Terrain is captured before payment, reusing the old claim's heights for columns it
        // already covered. pay() rechecks the balance, and on failure the claim list is untouched.
        next.surfaceY = current == null ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX(), center.getZ()) - 1 : current.surfaceY; next.captureTerrain(level, current); if (cost > 0L && !pay(owner, cost)) return "Not enough bank money. Purchase costs $" + cost;
        // An expansion mutates the existing Claim in place, so its name, trusted set, overrides
        // and mod rules carry over.
        if (current == null) { claims.add(next); freeClaimsUsed.add(owner); } else { current.minX = next.minX; current.minZ = next.minZ; current.maxX = next.maxX; current.maxZ = next.maxZ; current.terrainHeights = next.terrainHeights; }
        setDirty(); return "Claim confirmed: " + next.bounds() + "; " + added + " new blocks; paid $" + cost;
    }
    /**
     * Dry run: returns the bounds, added columns and cost without changing anything.
     */
    public String previewPurchase(UUID owner, ServerLevel level, BlockPos center, int north, int south, int east, int west) { return evaluatePurchase(owner, level, center, north, south, east, west, false); }
    /**
     * Applies the purchase when every check and the payment succeed.
     */
    public String purchase(UUID owner, ServerLevel level, BlockPos center, int north, int south, int east, int west) { return evaluatePurchase(owner, level, center, north, south, east, west, true); }
    /**
     * Zero margins: buys the default 10x10 around the position, or reports "No changes" when
     * standing in one's own claim.
     */
    public String claim(UUID owner, ServerLevel level, BlockPos center) { return purchase(owner, level, center, 0, 0, 0, 0); }
    private static long area(Claim c) { return (long)(c.maxX - c.minX + 1) * (c.maxZ - c.minZ + 1); }
    /**
     * Picks the owner's first claim in the dimension and passes its min corner as center; that
     * corner lies inside it, so evaluatePurchase grows that claim by one row or column in the
     * chosen direction. Y 64 is irrelevant because contains() ignores height.
     */
    public String extend(UUID owner, ServerLevel level, String direction) { String dimension = level.dimension().location().toString(); Claim c = claims.stream().filter(a -> a.owner.equals(owner) && a.dimension.equals(dimension)).findFirst().orElse(null); if (c == null) return "You do not own a claim in this dimension."; return switch (direction.toLowerCase(Locale.ROOT)) { case "north" -> purchase(owner, level, new BlockPos(c.minX, 64, c.minZ), 1, 0, 0, 0); case "south" -> purchase(owner, level, new BlockPos(c.minX, 64, c.minZ), 0, 1, 0, 0); case "east" -> purchase(owner, level, new BlockPos(c.minX, 64, c.minZ), 0, 0, 1, 0); case "west" -> purchase(owner, level, new BlockPos(c.minX, 64, c.minZ), 0, 0, 0, 1); default -> "Use north|south|east|west"; }; }

    /**
     * Builds the rectangle from the player's position and margins. At (10, y, 20) with north 1,
     * south 2, east 3, west 0 it spans (10, 19) to (13, 22).
     */
    public String subdivide(UUID owner, String dimension, BlockPos position, String name, int north, int south, int east, int west) {
        // Names must be 1..32 non-blank characters; each margin 0..10000.
        if (name.isBlank() || name.length() > 32 || north < 0 || south < 0 || east < 0 || west < 0 || north > 10000 || south > 10000 || east > 10000 || west > 10000) return "Invalid subdivision name or size.";
        Claim parent = claims.stream().filter(c -> c.owner.equals(owner) && c.dimension.equals(dimension) && c.contains(position)).findFirst().orElse(null); if (parent == null) return "Stand within your claim to create a subdivision.";
        int x = position.getX(), z = position.getZ(); var sub = new Subdivision(owner, dimension, name, x - west, z - north, x + east, z + south);
        // The whole subdivision must lie inside the parent claim that contains the position.
        if (sub.minX < parent.minX || sub.maxX > parent.maxX || sub.minZ < parent.minZ || sub.maxZ > parent.maxZ) return "Subdivision must stay inside your claim.";
        // Compared with every subdivision in the dimension, whatever its owner; sharing an edge
        // column counts as overlap.
        if (subdivisions.stream().anyMatch(c -> c.dimension.equals(dimension) && c.minX <= sub.maxX && c.maxX >= sub.minX && c.minZ <= sub.maxZ && c.maxZ >= sub.minZ)) return "Subdivision overlaps an existing subdivision.";
        subdivisions.add(sub); setDirty(); return "Subdivision created: " + name + " " + sub.bounds();
    }
    /**
     * Removes every one of the owner's subdivisions in the dimension containing the position; the
     * parent claim is left as it is.
     */
    public String deleteSubdivision(UUID owner, String dimension, BlockPos position) { boolean removed = subdivisions.removeIf(c -> c.owner.equals(owner) && c.dimension.equals(dimension) && c.contains(position)); if (removed) { setDirty(); return "Subdivision deleted; parent claim remains protected."; } return "Stand inside your subdivision to delete it."; }
    /**
     * A flags value of 0 deletes the override, so the player falls back to the subdivision's
     * Everyone flags; the owner cannot target themselves.
     */
    public String subdivisionPermission(UUID owner, String dimension, BlockPos position, UUID other, int flags) { var sub = subdivisions.stream().filter(c -> c.owner.equals(owner) && c.dimension.equals(dimension) && c.contains(position)).findFirst().orElse(null); if (sub == null) return "Stand in your subdivision to manage its permissions."; if (flags < 0 || flags > PERMISSION_MASK || owner.equals(other)) return "Invalid permission flags or player."; if (flags == 0) sub.permissions.remove(other); else sub.permissions.put(other, flags); setDirty(); return "Updated " + sub.name + " permissions."; }

    /**
     * Snapshot handed to the editor; each map is copied with Map.copyOf, which shares the inner
     * per-player mod maps by reference.
     */
    public record EditorPlot(boolean subdivision, String name, int minX, int minZ, int maxX, int maxZ, int globalFlags, boolean admin, boolean pvpEnabled, Map<UUID,Integer> permissions, Map<String,Boolean> globalMods, Map<UUID,Map<String,Boolean>> playerMods) {}
    /**
     * Lists the viewer's own plots in the dimension and, for operators, every admin claim and
     * every ADMIN_OWNER subdivision; the returned list is unmodifiable.
     */
    public List<EditorPlot> editorPlots(ServerPlayer viewer, String dimension) {
        UUID owner = viewer.getUUID();
        boolean op = viewer.createCommandSourceStack().hasPermission(Commands.LEVEL_GAMEMASTERS);
        var out = new ArrayList<EditorPlot>();
        for (Claim c : claims) if (((c.owner.equals(owner)) || (op && c.admin)) && c.dimension.equals(dimension)) out.add(new EditorPlot(false, c.name, c.minX, c.minZ, c.maxX, c.maxZ, c.globalFlags, c.admin, c.pvpEnabled, Map.copyOf(c.permissions), Map.copyOf(c.globalMods), Map.copyOf(c.playerMods)));
        // A subdivision counts as admin when ADMIN_OWNER owns it; subdivisions have no PvP switch,
        // so false is sent.
        for (Subdivision sub : subdivisions) if ((sub.owner.equals(owner) || (op && sub.owner.equals(ADMIN_OWNER))) && sub.dimension.equals(dimension)) out.add(new EditorPlot(true, sub.name, sub.minX, sub.minZ, sub.maxX, sub.maxZ, sub.globalFlags, sub.owner.equals(ADMIN_OWNER), false, Map.copyOf(sub.permissions), Map.copyOf(sub.globalMods), Map.copyOf(sub.playerMods)));
        return List.copyOf(out);
    }
    /**
     * True until the owner has made a first regular claim or the saved set lists them.
     */
    public boolean freeClaimAvailable(UUID owner) { return !freeClaimsUsed.contains(owner); }
    /**
     * Exposes the per-column price for display.
     */
    public static long claimBlockPrice() { return BLOCK_PRICE; }

    /**
     * Strips whitespace, cuts to 32 characters and uses the fallback for null or blank input: "
     * My Farm  " becomes "My Farm", "   " becomes the fallback.
     */
    private static String cleanName(String raw, String fallback) { if (raw == null) return fallback; String n = raw.strip(); if (n.length() > 32) n = n.substring(0, 32); return n.isBlank() ? fallback : n; }
    /**
     * Requires min <= max, every edge within ±30,000,000 and an area of 1..1,000,000. 0..999 by
     * 0..999 is exactly 1,000,000 and passes; 0..1000 by 0..999 fails. Within those bounds a side
     * is at most 60,000,001 wide, so the int subtraction cannot overflow.
     */
    private static boolean validRect(int minX, int minZ, int maxX, int maxZ) { if (minX > maxX || minZ > maxZ || minX < -30_000_000 || maxX > 30_000_000 || minZ < -30_000_000 || maxZ > 30_000_000) return false; long area = (long)(maxX - minX + 1) * (maxZ - minZ + 1); return area >= 1L && area <= 1_000_000L; }
    /**
     * Area in columns, multiplied in long.
     */
    private static long rectArea(int minX, int minZ, int maxX, int maxZ) { return (long)(maxX - minX + 1) * (maxZ - minZ + 1); }
    /**
     * Area of the overlap of two inclusive rectangles, 0 if disjoint: (0,0)-(9,9) and
     * (5,5)-(14,14) overlap on (5,5)-(9,9), 25 columns.
     */
    private static long intersectionArea(int aMinX, int aMinZ, int aMaxX, int aMaxZ, int bMinX, int bMinZ, int bMaxX, int bMaxZ) { int minX = Math.max(aMinX, bMinX), minZ = Math.max(aMinZ, bMinZ), maxX = Math.min(aMaxX, bMaxX), maxZ = Math.min(aMaxZ, bMaxZ); return minX <= maxX && minZ <= maxZ ? rectArea(minX, minZ, maxX, maxZ) : 0L; }
    /**
     * The editor identifies a claim by its exact last-known bounds; null means it was resized or
     * deleted meanwhile, and callers ask for a reopen.
     */
    private Claim exactClaim(UUID owner, String dimension, int minX, int minZ, int maxX, int maxZ) { return claims.stream().filter(c -> c.owner.equals(owner) && c.dimension.equals(dimension) && c.minX == minX && c.minZ == minZ && c.maxX == maxX && c.maxZ == maxZ).findFirst().orElse(null); }
    /**
     * Same exact-bounds identity for subdivisions.
     */
    private Subdivision exactSubdivision(UUID owner, String dimension, int minX, int minZ, int maxX, int maxZ) { return subdivisions.stream().filter(c -> c.owner.equals(owner) && c.dimension.equals(dimension) && c.minX == minX && c.minZ == minZ && c.maxX == maxX && c.maxZ == maxZ).findFirst().orElse(null); }

    /**
     * Creates a free 10x10 test claim at center-4..center+5, owned by an id derived from the
     * tester, so the tester is a visitor there with all Everyone flags cleared. It touches neither
     * money nor the free-claim set, and only the creator can adjust or remove it.
     */
    public String createPhysicalTestClaim(UUID tester, ServerLevel level, BlockPos center) { String dimension = level.dimension().location().toString(); int minX = center.getX() - 4, minZ = center.getZ() - 4, maxX = center.getX() + 5, maxZ = center.getZ() + 5; if (!validRect(minX, minZ, maxX, maxZ)) return "Cannot create test claim here: invalid coordinates."; UUID fakeOwner = UUID.nameUUIDFromBytes(("rangeseconomy:offline_test_owner:" + tester).getBytes(StandardCharsets.UTF_8)); if (fakeOwner.equals(tester)) return "Could not allocate a test owner."; var next = new Claim(fakeOwner, dimension, minX, minZ, maxX, maxZ, "Visitor Test Claim"); if (SettlementsCompatibility.blocksClaim(level, minX, minZ, maxX, maxZ)) return "Test claim overlaps a settlement claim."; if (overlaps(next, null)) return "Test claim overlaps another claim. Stand at least five blocks outside existing claims and try again."; next.testOnly = true; next.testCreator = tester; next.globalFlags = 0; next.surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX(), center.getZ()) - 1; next.captureTerrain(level,null); claims.add(next); setDirty(); return "Created FREE 10x10 Visitor Test Claim " + next.bounds() + " with an offline fake owner. You are a visitor: all permissions DENIED. Set permissions with /range testclaim allow <permission>, then /range testclaim deny <permission>. Remove with /range testclaim remove while inside it."; }
    /**
     * Only test claims created by this tester count, so one tester cannot edit another's.
     */
    private Claim ownedTestClaimAt(UUID tester, ServerLevel level, BlockPos pos) { String dimension = level.dimension().location().toString(); for (Claim c : claims) if (c.testOnly && tester.equals(c.testCreator) && c.dimension.equals(dimension) && c.contains(pos)) return c; return null; }
    /**
     * Also removes the fake owner's subdivisions inside the claim, so none outlive their parent.
     */
    public String removePhysicalTestClaim(UUID tester, ServerLevel level, BlockPos pos) { var c = ownedTestClaimAt(tester, level, pos); if (c == null) return "Stand inside a test claim that YOU created to remove it."; claims.remove(c); subdivisions.removeIf(sub -> sub.owner.equals(c.owner) && sub.dimension.equals(c.dimension) && sub.minX >= c.minX && sub.maxX <= c.maxX && sub.minZ >= c.minZ && sub.maxZ <= c.maxZ); setDirty(); return "Visitor Test Claim removed. Normal claims and your free first-claim credit were not changed."; }
    /**
     * Case-insensitive, with '-' read as '_': "Pressure-Plates" maps to PRESSURE_PLATES. Unknown
     * names give 0, which callers treat as an error, and "all" gives every bit.
     */
    private static int testPermissionBit(String permission) { return switch (permission.toLowerCase(Locale.ROOT).replace('-', '_')) { case "build", "place" -> ClaimPermission.BUILD; case "break" -> ClaimPermission.BREAK; case "chests", "containers" -> ClaimPermission.CONTAINERS; case "interact", "use" -> ClaimPermission.INTERACT; case "manage" -> ClaimPermission.MANAGE; case "animals" -> ClaimPermission.ANIMALS; case "mounts" -> ClaimPermission.MOUNTS; case "redstone" -> ClaimPermission.REDSTONE; case "machines" -> ClaimPermission.MACHINES; case "trade", "shops" -> ClaimPermission.TRADE; case "furniture", "beds" -> ClaimPermission.FURNITURE; case "crafting", "furnaces" -> ClaimPermission.CRAFTING; case "buttons" -> ClaimPermission.BUTTONS; case "levers" -> ClaimPermission.LEVERS; case "pressure_plates", "pressureplates" -> ClaimPermission.PRESSURE_PLATES; case "pickup" -> ClaimPermission.PICKUP; case "drop" -> ClaimPermission.DROP; case "harvest" -> ClaimPermission.HARVEST; case "plant" -> ClaimPermission.PLANT; case "boats", "minecarts", "boats_minecarts" -> ClaimPermission.BOATS_MINECARTS; case "doors" -> ClaimPermission.DOORS; case "trapdoors" -> ClaimPermission.TRAPDOORS; case "all" -> PERMISSION_MASK; default -> 0; }; }
    /**
     * allow sets the bit with OR, deny clears it with AND NOT; only the Everyone flags change,
     * which is what applies to the tester.
     */
    public String setPhysicalTestClaimPermission(UUID tester, ServerLevel level, BlockPos pos, String permission, boolean allow) { var c = ownedTestClaimAt(tester, level, pos); if (c == null) return "Stand inside a test claim that YOU created to adjust it."; int bit = testPermissionBit(permission); if (bit == 0) return "Unknown permission: " + permission + ". Try build, break, containers, doors, trapdoors, furniture, crafting, buttons, levers, pressure_plates, harvest, plant, pickup, drop, or all."; c.globalFlags = allow ? c.globalFlags | bit : c.globalFlags & ~bit; setDirty(); return permission + " now " + (allow ? "ALLOWED" : "DENIED") + " for Everyone on the test claim; your real player uses these visitor rules."; }
    /**
     * Reports through canAccess with the tester's own id, so it shows exactly what the real player
     * gets; positions more than 10 below the captured surface always report true.
     */
    public String physicalTestClaimStatus(UUID tester, ServerLevel level, BlockPos pos) { var c = ownedTestClaimAt(tester, level, pos); if (c == null) return "Stand inside a test claim that YOU created."; return "Visitor Test Claim " + c.bounds() + "; you are not its owner; build=" + canAccess(tester, level, pos, ClaimPermission.BUILD) + ", break=" + canAccess(tester, level, pos, ClaimPermission.BREAK) + ", containers=" + canAccess(tester, level, pos, ClaimPermission.CONTAINERS) + ", doors=" + canAccess(tester, level, pos, ClaimPermission.DOORS) + ", trapdoors=" + canAccess(tester, level, pos, ClaimPermission.TRAPDOORS) + ", furniture=" + canAccess(tester, level, pos, ClaimPermission.FURNITURE) + ", crafting=" + canAccess(tester, level, pos, ClaimPermission.CRAFTING) + ". Set individual permissions with /range testclaim allow <permission> or deny <permission>."; }

    /**
     * Creates a claim from explicit bounds. The free allowance covers min(100, area): a 30-column
     * first claim costs 0 and still uses up the allowance, a 150-column one costs 250. surfaceY is
     * taken at the integer midpoint of the bounds.
     */
    public String createClaimRect(UUID owner, ServerLevel level, String name, int minX, int minZ, int maxX, int maxZ) { String dimension = level.dimension().location().toString(); if (!validRect(minX, minZ, maxX, maxZ)) return "Invalid claim size."; var next = new Claim(owner, dimension, minX, minZ, maxX, maxZ, cleanName(name, "Claim")); if (SettlementsCompatibility.blocksClaim(level, minX, minZ, maxX, maxZ)) return "Cannot buy: land overlaps a settlement claim."; if (overlaps(next, null)) return "Cannot buy: land overlaps another claim."; long blocks = rectArea(minX, minZ, maxX, maxZ), free = freeClaimAvailable(owner) ? Math.min(100L, blocks) : 0L, cost = (blocks - free) * BLOCK_PRICE; if (balance(owner) < cost) return "Not enough bank money. Purchase costs $" + cost; next.surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (minX + maxX) / 2, (minZ + maxZ) / 2) - 1; next.captureTerrain(level, null); if (cost > 0L && !pay(owner, cost)) return "Not enough bank money. Purchase costs $" + cost; claims.add(next); freeClaimsUsed.add(owner); setDirty(); return "Claim created: " + next.name + "; " + blocks + " blocks; paid $" + cost; }
    /**
     * Charges only for columns outside the old rectangle; shrinking clamps the cost at 0 and admin
     * claims are free. Sliding (0,0)-(9,9) to (5,0)-(14,9) gives area 100 minus overlap 50, i.e.
     * 50 added and $250, with no refund for the dropped half. Subdivisions inside the old claim
     * must also fit the new bounds.
     */
    public String resizeClaimRect(UUID owner, ServerLevel level, int oldMinX, int oldMinZ, int oldMaxX, int oldMaxZ, int minX, int minZ, int maxX, int maxZ) { String dimension = level.dimension().location().toString(); var current = exactClaim(owner, dimension, oldMinX, oldMinZ, oldMaxX, oldMaxZ); if (current == null) return "Claim changed or no longer exists; reopen the claim editor."; if (!validRect(minX, minZ, maxX, maxZ)) return "Invalid claim size."; var next = new Claim(owner, dimension, minX, minZ, maxX, maxZ, current.name); if (SettlementsCompatibility.blocksClaim(level, minX, minZ, maxX, maxZ)) return "Cannot resize: land overlaps a settlement claim."; if (overlaps(next, current)) return "Cannot resize: land overlaps another claim."; for (Subdivision sub : subdivisions) if (sub.owner.equals(owner) && sub.dimension.equals(dimension) && sub.minX >= current.minX && sub.maxX <= current.maxX && sub.minZ >= current.minZ && sub.maxZ <= current.maxZ && (sub.minX < minX || sub.maxX > maxX || sub.minZ < minZ || sub.maxZ > maxZ)) return "Resize would exclude subdivision " + sub.name + "."; long added = rectArea(minX, minZ, maxX, maxZ) - intersectionArea(current.minX, current.minZ, current.maxX, current.maxZ, minX, minZ, maxX, maxZ), cost = current.admin ? 0L : Math.max(0L, added) * BLOCK_PRICE; if (balance(owner) < cost) return "Not enough bank money. Expansion costs $" + cost; next.surfaceY = current.surfaceY; next.captureTerrain(level, current); if (cost > 0L && !pay(owner, cost)) return "Not enough bank money. Expansion costs $" + cost; current.minX = minX; current.minZ = minZ; current.maxX = maxX; current.maxZ = maxZ; current.terrainHeights = next.terrainHeights; setDirty(); return "Claim resized; " + added + " new blocks; paid $" + cost; }
    /**
     * Renames in place; the name goes through cleanName.
     */
    public String renameClaimRect(UUID owner, String dimension, int minX, int minZ, int maxX, int maxZ, String name) { var c = exactClaim(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Claim changed or no longer exists."; c.name = cleanName(name, "Claim"); setDirty(); return "Claim renamed to " + c.name + "."; }
    /**
     * Also removes the owner's subdivisions that lay inside the claim. No refund, and the
     * free-claim set is unchanged.
     */
    public String deleteClaimRect(UUID owner, String dimension, int minX, int minZ, int maxX, int maxZ) { var c = exactClaim(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Claim changed or no longer exists."; claims.remove(c); subdivisions.removeIf(sub -> sub.owner.equals(owner) && sub.dimension.equals(dimension) && sub.minX >= c.minX && sub.maxX <= c.maxX && sub.minZ >= c.minZ && sub.maxZ <= c.maxZ); setDirty(); return "Claim deleted; no refund was issued."; }
    /**
     * The parent is the owner's first claim fully containing the rectangle; overlap is tested
     * against all subdivisions in the dimension, whatever their owner. Subdivisions cost nothing.
     */
    public String createSubdivisionRect(UUID owner, String dimension, String name, int minX, int minZ, int maxX, int maxZ) { if (!validRect(minX, minZ, maxX, maxZ)) return "Invalid subdivision size."; var parent = claims.stream().filter(c -> c.owner.equals(owner) && c.dimension.equals(dimension) && minX >= c.minX && maxX <= c.maxX && minZ >= c.minZ && maxZ <= c.maxZ).findFirst().orElse(null); if (parent == null) return "Subdivision must stay inside one of your claims."; var sub = new Subdivision(owner, dimension, cleanName(name, "Subdivision"), minX, minZ, maxX, maxZ); if (subdivisions.stream().anyMatch(c -> c.dimension.equals(dimension) && c.minX <= maxX && c.maxX >= minX && c.minZ <= maxZ && c.maxZ >= minZ)) return "Subdivision overlaps another subdivision."; subdivisions.add(sub); setDirty(); return "Subdivision created: " + sub.name + " (free)."; }
    /**
     * The parent is found from the old bounds, so a subdivision cannot be moved into a different
     * claim; the overlap test skips the subdivision itself by identity.
     */
    public String resizeSubdivisionRect(UUID owner, String dimension, int oldMinX, int oldMinZ, int oldMaxX, int oldMaxZ, int minX, int minZ, int maxX, int maxZ) { var sub = exactSubdivision(owner, dimension, oldMinX, oldMinZ, oldMaxX, oldMaxZ); if (sub == null) return "Subdivision changed or no longer exists."; if (!validRect(minX, minZ, maxX, maxZ)) return "Invalid subdivision size."; var parent = claims.stream().filter(c -> c.owner.equals(owner) && c.dimension.equals(dimension) && oldMinX >= c.minX && oldMaxX <= c.maxX && oldMinZ >= c.minZ && oldMaxZ <= c.maxZ).findFirst().orElse(null); if (parent == null) return "Subdivision has no valid parent claim; reopen the claim editor."; if (minX < parent.minX || maxX > parent.maxX || minZ < parent.minZ || maxZ > parent.maxZ) return "Subdivision must stay inside its parent claim."; if (subdivisions.stream().anyMatch(c -> c != sub && c.dimension.equals(dimension) && c.minX <= maxX && c.maxX >= minX && c.minZ <= maxZ && c.maxZ >= minZ)) return "Subdivision overlaps another subdivision."; sub.minX = minX; sub.minZ = minZ; sub.maxX = maxX; sub.maxZ = maxZ; setDirty(); return "Subdivision resized for free."; }
    public String renameSubdivisionRect(UUID owner, String dimension, int minX, int minZ, int maxX, int maxZ, String name) { var sub = exactSubdivision(owner, dimension, minX, minZ, maxX, maxZ); if (sub == null) return "Subdivision changed or no longer exists."; sub.name = cleanName(name, "Subdivision"); setDirty(); return "Subdivision renamed to " + sub.name + "."; }
    public String deleteSubdivisionRect(UUID owner, String dimension, int minX, int minZ, int maxX, int maxZ) { var sub = exactSubdivision(owner, dimension, minX, minZ, maxX, maxZ); if (sub == null) return "Subdivision changed or no longer exists."; subdivisions.remove(sub); setDirty(); return "Subdivision deleted for free."; }

    /**
     * Flags 0 removes the override. For claims the player also leaves the trusted set, so the
     * explicit flags fully replace any trust grant.
     */
    public String setPlotPermissions(UUID owner, String dimension, boolean subdivision, int minX, int minZ, int maxX, int maxZ, UUID other, int flags) { if (flags < 0 || flags > PERMISSION_MASK || owner.equals(other)) return "Invalid permissions."; if (subdivision) { var c = exactSubdivision(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Subdivision changed or no longer exists."; if (flags == 0) c.permissions.remove(other); else c.permissions.put(other, flags); setDirty(); return "Subdivision permissions updated."; } var c = exactClaim(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Claim changed or no longer exists."; if (flags == 0) c.permissions.remove(other); else c.permissions.put(other, flags); c.trusted.remove(other); setDirty(); return "Claim permissions updated."; }
    /**
     * Sets the Everyone flags applied to players without an override.
     */
    public String setPlotGlobalPermissions(UUID owner, String dimension, boolean subdivision, int minX, int minZ, int maxX, int maxZ, int flags) { if (flags < 0 || flags > PERMISSION_MASK) return "Invalid global permissions."; if (subdivision) { var c = exactSubdivision(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Subdivision changed or no longer exists."; c.globalFlags = flags; setDirty(); return "Subdivision Everyone permissions updated."; } var c = exactClaim(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Claim changed or no longer exists."; c.globalFlags = flags; setDirty(); return "Claim Everyone permissions updated."; }

    /**
     * Unlike setPlotPermissions, 0 is stored as an explicit deny-all override instead of removing
     * the entry.
     */
    public String setPlotPermissionOverride(UUID owner, String dimension, boolean subdivision, int minX, int minZ, int maxX, int maxZ, UUID other, int flags) { if (flags < 0 || flags > PERMISSION_MASK || owner.equals(other)) return "Invalid permissions."; if (subdivision) { var c = exactSubdivision(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Subdivision changed or no longer exists."; c.permissions.put(other, flags); setDirty(); return "Subdivision player override updated."; } var c = exactClaim(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Claim changed or no longer exists."; c.permissions.put(other, flags); c.trusted.remove(other); setDirty(); return "Claim player override updated."; }
    /**
     * Also drops the player's mod rules and, for claims, their trust, so they fall back fully to
     * the Everyone settings.
     */
    public String removePlotPermissionOverride(UUID owner, String dimension, boolean subdivision, int minX, int minZ, int maxX, int maxZ, UUID other) { if (owner.equals(other)) return "Invalid permissions."; if (subdivision) { var c = exactSubdivision(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Subdivision changed or no longer exists."; c.permissions.remove(other); c.playerMods.remove(other); setDirty(); return "Subdivision player override removed; player now inherits Everyone permissions."; } var c = exactClaim(owner, dimension, minX, minZ, maxX, maxZ); if (c == null) return "Claim changed or no longer exists."; c.permissions.remove(other); c.playerMods.remove(other); c.trusted.remove(other); setDirty(); return "Claim player override removed; player now inherits Everyone permissions."; }

    /**
     * Read-only consistency report: each overlapping claim pair is counted once (j > i), a
     * subdivision is orphaned when no claim of its owner in its dimension contains it, and
     * inverted bounds, blank dimensions or blank names count as invalid.
     */
    public String auditClaims() { int overlaps = 0, orphaned = 0, invalid = 0; for (int i = 0; i < claims.size(); i++) { var a = claims.get(i); if (a.minX > a.maxX || a.minZ > a.maxZ || a.dimension.isBlank()) invalid++; for (int j = i + 1; j < claims.size(); j++) { var b = claims.get(j); if (a.dimension.equals(b.dimension) && a.minX <= b.maxX && a.maxX >= b.minX && a.minZ <= b.maxZ && a.maxZ >= b.minZ) overlaps++; } } for (Subdivision sub : subdivisions) { boolean contained = false; for (Claim c : claims) if (c.owner.equals(sub.owner) && c.dimension.equals(sub.dimension) && sub.minX >= c.minX && sub.maxX <= c.maxX && sub.minZ >= c.minZ && sub.maxZ <= c.maxZ) { contained = true; break; } if (!contained) orphaned++; if (sub.minX > sub.maxX || sub.minZ > sub.maxZ || sub.name.isBlank()) invalid++; } return "Claim audit: claims=" + claims.size() + ", subdivisions=" + subdivisions.size() + ", overlaps=" + overlaps + ", orphaned subdivisions=" + orphaned + ", invalid geometry=" + invalid; }

    /**
     * Names the plot at the position and appends the simulated visitor's permission report for it.
     */
    public String auditVisitorAt(ServerLevel level, BlockPos position) {
        String dimension = level.dimension().location().toString(); String location = "unclaimed";
        // break find exits both loops once a subdivision matches; the plain break stops after the
        // first containing claim either way.
        find: for (Claim c : claims) if (c.dimension.equals(dimension) && c.contains(position)) { location = "claim " + c.bounds(); for (Subdivision sub : subdivisions) if (sub.owner.equals(c.owner) && sub.dimension.equals(dimension) && sub.contains(position)) { location += " / subdivision " + sub.name; break find; } break; }
        return location + "; " + testVisitorReport(level, position);
    }
    /**
     * Lists every one of the owner's subdivisions in the dimension, joined by "; ".
     */
    public String subdivisionInfo(UUID owner, String dimension, BlockPos position) { StringJoiner j = new StringJoiner("; "); for (Subdivision sub : subdivisions) if (sub.owner.equals(owner) && sub.dimension.equals(dimension)) j.add(sub.name + " " + sub.bounds()); return j.length() == 0 ? "No subdivisions in this dimension." : j.toString(); }

    /**
     * Removes the owner's first claim containing the position via the iterator, then the
     * subdivisions inside it; no refund.
     */
    public String deleteClaim(UUID owner, String dimension, BlockPos position) { Iterator<Claim> it = claims.iterator(); while (it.hasNext()) { var c = it.next(); if (c.owner.equals(owner) && c.dimension.equals(dimension) && c.contains(position)) { it.remove(); subdivisions.removeIf(sub -> sub.owner.equals(owner) && sub.dimension.equals(dimension) && sub.minX >= c.minX && sub.maxX <= c.maxX && sub.minZ >= c.minZ && sub.maxZ <= c.maxZ); setDirty(); return "Claim deleted. Land is now unprotected; no refund was issued."; } } return "Stand inside your own claim before deleting it."; }
    /**
     * Includes claims whose rectangle reaches within 128 columns of the position on both axes,
     * formatted "minX,minZ,maxX,maxZ" and joined by "; "; returns an empty string when there are
     * none.
     */
    public String nearbyBounds(UUID owner, String dimension, BlockPos position) { StringJoiner result = new StringJoiner("; "); for (Claim c : claims) if (c.owner.equals(owner) && c.dimension.equals(dimension) && c.minX <= position.getX() + 128 && c.maxX >= position.getX() - 128 && c.minZ <= position.getZ() + 128 && c.maxZ >= position.getZ() - 128) result.add(c.minX + "," + c.minZ + "," + c.maxX + "," + c.maxZ); return result.toString(); }
    /**
     * Same window and format for the owner's subdivisions.
     */
    public String nearbySubdivisionBounds(UUID owner, String dimension, BlockPos position) { StringJoiner bounds = new StringJoiner("; "); for (Subdivision sub : subdivisions) if (sub.owner.equals(owner) && sub.dimension.equals(dimension) && sub.minX <= position.getX() + 128 && sub.maxX >= position.getX() - 128 && sub.minZ <= position.getZ() + 128 && sub.maxZ >= position.getZ() - 128) bounds.add(sub.minX + "," + sub.minZ + "," + sub.maxX + "," + sub.maxZ); return bounds.toString(); }
    /**
     * Bounds are inclusive, so claims sharing an edge column overlap; owners are ignored, and
     * exclude lets a resize skip the claim being changed.
     */
    private boolean overlaps(Claim proposed, Claim exclude) { return claims.stream().anyMatch(c -> c != exclude && c.dimension.equals(proposed.dimension) && proposed.minX <= c.maxX && proposed.maxX >= c.minX && proposed.minZ <= c.maxZ && proposed.maxZ >= c.minZ); }

    /**
     * Lets other code test a rectangle against claims of any owner; a null dimension answers
     * false.
     */
    public boolean overlapsClaimRect(String dimension, int minX, int minZ, int maxX, int maxZ) {
        if (dimension == null) return false;
        return claims.stream().anyMatch(c -> c.dimension.equals(dimension) && minX <= c.maxX && maxX >= c.minX && minZ <= c.maxZ && maxZ >= c.minZ);
    }

    /**
     * Automation variant of canAccess: when economy claims are disabled everything is allowed, and
     * there is no below-surface exemption. A claim resolves a player override, otherwise Everyone
     * flags plus BUILD for trusted players; a contained subdivision of the same owner replaces
     * those bits and inherits the claim's mod decision. Positions outside every claim return true.
     */
    public boolean canAutomationAccess(UUID player, ServerLevel level, BlockPos pos, int flag, String modId) { if (player == null || level == null || pos == null) return false; if (!SettlementsCompatibility.economyClaimsEnabled()) return true; String dimension = level.dimension().location().toString(); for (Claim c : claims) if (c.dimension.equals(dimension) && c.contains(pos)) { if (c.owner.equals(player) || c.admin && operator(player, level)) return true; int effective = c.permissions.containsKey(player) ? c.permissions.get(player) : c.globalFlags | (c.trusted.contains(player) ? ClaimPermission.BUILD : 0); boolean modOk = true; if (validModId(modId) && !modId.equals("minecraft") && !modId.equals("rangeseconomy")) modOk = modAllowed(player, c.globalMods, c.playerMods, modId, true); for (Subdivision sub : subdivisions) if (sub.owner.equals(c.owner) && sub.dimension.equals(dimension) && sub.contains(pos) && sub.minX >= c.minX && sub.maxX <= c.maxX && sub.minZ >= c.minZ && sub.maxZ <= c.maxZ) { effective = sub.permissions.containsKey(player) ? sub.permissions.get(player) : sub.globalFlags; if (validModId(modId) && !modId.equals("minecraft") && !modId.equals("rangeseconomy")) modOk = modAllowed(player, sub.globalMods, sub.playerMods, modId, modOk); return (effective & flag) != 0 && modOk; } return (effective & flag) != 0 && modOk; } return true; }
    // Blocks more than 10 below the captured terrain surface are not protected.
    public boolean canAccess(UUID player, ServerLevel level, BlockPos pos, int flag) { String dimension = level.dimension().location().toString(); for (Claim c : claims) if (c.dimension.equals(dimension) && c.contains(pos)) { int surface = c.terrainAt(level,pos); if (pos.getY() < surface - 10) return true; if (c.owner.equals(player) || c.admin && operator(player, level)) return true; for (Subdivision sub : subdivisions) if (sub.owner.equals(c.owner) && sub.dimension.equals(dimension) && sub.contains(pos) && sub.minX >= c.minX && sub.maxX <= c.maxX && sub.minZ >= c.minZ && sub.maxZ <= c.maxZ) { int effective = sub.permissions.containsKey(player) ? sub.permissions.get(player) : sub.globalFlags; return (effective & flag) != 0; } int effective = c.permissions.containsKey(player) ? c.permissions.get(player) : c.globalFlags | (c.trusted.contains(player) ? ClaimPermission.BUILD : 0); return (effective & flag) != 0; } return true; }
    /**
     * Vanilla, this mod's own id and invalid ids are always allowed, as are columns more than 10
     * below the surface, the owner and operators on admin land. Otherwise the claim's rule
     * defaults to allow and a contained subdivision inherits it.
     */
    public boolean canUseMod(UUID player, ServerLevel level, BlockPos pos, String modId){ if(!validModId(modId)||modId.equals("minecraft")||modId.equals("rangeseconomy"))return true; String dimension=level.dimension().location().toString();for(Claim c:claims)if(c.dimension.equals(dimension)&&c.contains(pos)){int surface=c.terrainAt(level,pos);if(pos.getY()<surface-10||c.owner.equals(player)||c.admin&&operator(player,level))return true;boolean allowed=modAllowed(player,c.globalMods,c.playerMods,modId,true);for(Subdivision sub:subdivisions)if(sub.owner.equals(c.owner)&&sub.dimension.equals(dimension)&&sub.contains(pos)&&sub.minX>=c.minX&&sub.maxX<=c.maxX&&sub.minZ>=c.minZ&&sub.maxZ<=c.maxZ)return modAllowed(player,sub.globalMods,sub.playerMods,modId,allowed);return allowed;} return true; }
    /**
     * value 0 denies, 1 allows, 2 clears. A null player edits the Everyone rule; clearing a
     * player's last rule drops their map so it is not saved empty.
     */
    public String setPlotModPermission(UUID owner,String dimension,boolean subdivision,int minX,int minZ,int maxX,int maxZ,UUID player,String modId,int value){if(!validModId(modId)||modId.equals("minecraft")||modId.equals("rangeseconomy")||value<0||value>2||owner.equals(player))return "Invalid mod permission.";Map<String,Boolean>everyone;Map<UUID,Map<String,Boolean>>people;if(subdivision){Subdivision sub=exactSubdivision(owner,dimension,minX,minZ,maxX,maxZ);if(sub==null)return "Subclaim changed; reopen editor.";everyone=sub.globalMods;people=sub.playerMods;}else{Claim c=exactClaim(owner,dimension,minX,minZ,maxX,maxZ);if(c==null)return "Claim changed; reopen editor.";everyone=c.globalMods;people=c.playerMods;}if(player==null){if(value==2)everyone.remove(modId);else everyone.put(modId,value==1);}else if(value==2){Map<String,Boolean>personal=people.get(player);if(personal!=null){personal.remove(modId);if(personal.isEmpty())people.remove(player);}}else people.computeIfAbsent(player,x->new HashMap<>()).put(modId,value==1);setDirty();return "Mod permission updated: "+modId+".";}
    /**
     * True when any claim containing the column has the position at or above its surface minus 10:
     * with surface 64, y 54 is protected and y 53 is not.
     */
    public boolean isProtected(ServerLevel level, BlockPos pos) { String dimension = level.dimension().location().toString(); for (Claim c : claims) if (c.dimension.equals(dimension) && c.contains(pos)) { int surface = c.terrainAt(level,pos); if (pos.getY() >= surface - 10) return true; } return false; }

    /**
     * Shorthand for the BUILD bit.
     */
    public boolean canBuild(UUID player, ServerLevel level, BlockPos pos) { return canAccess(player, level, pos, ClaimPermission.BUILD); }

    /**
     * Fixed id for the simulated visitor, reproduced on every call.
     */
    public static UUID testVisitor() { return UUID.nameUUIDFromBytes("ranges_economy:simulated_visitor".getBytes(StandardCharsets.UTF_8)); }

    /**
     * Stores the flags as the simulated visitor's override on the claim containing the position; 0
     * removes it.
     */
    public String testVisitorPermissions(UUID owner, ServerLevel level, BlockPos position, int flags) { if (flags < 0 || flags > PERMISSION_MASK) return "Invalid flags."; return setClaimPermissions(owner, level.dimension().location().toString(), position, testVisitor(), flags); }

    /**
     * Same for the subdivision containing the position.
     */
    public String testSubdivisionVisitorPermissions(UUID owner, ServerLevel level, BlockPos position, int flags) { if (flags < 0 || flags > PERMISSION_MASK) return "Invalid flags."; return subdivisionPermission(owner, level.dimension().location().toString(), position, testVisitor(), flags); }

    /**
     * SWITCHES combines buttons, levers and pressure plates, so it reports true if any one of
     * them is allowed.
     */
    public String testVisitorReport(ServerLevel level, BlockPos position) { UUID visitor = testVisitor(); return "Simulated visitor at " + position.toShortString() + ": build=" + canAccess(visitor, level, position, ClaimPermission.BUILD) + ", break=" + canAccess(visitor, level, position, ClaimPermission.BREAK) + ", containers=" + canAccess(visitor, level, position, ClaimPermission.CONTAINERS) + ", interact=" + canAccess(visitor, level, position, ClaimPermission.INTERACT) + ", manage=" + canAccess(visitor, level, position, ClaimPermission.MANAGE) + ", animals=" + canAccess(visitor, level, position, ClaimPermission.ANIMALS) + ", mounts=" + canAccess(visitor, level, position, ClaimPermission.MOUNTS) + ", redstone=" + canAccess(visitor, level, position, ClaimPermission.REDSTONE) + ", machines=" + canAccess(visitor, level, position, ClaimPermission.MACHINES) + ", trade=" + canAccess(visitor, level, position, ClaimPermission.TRADE) + ", doors=" + canAccess(visitor, level, position, ClaimPermission.DOORS) + ", trapdoors=" + canAccess(visitor, level, position, ClaimPermission.TRAPDOORS) + ", furniture=" + canAccess(visitor, level, position, ClaimPermission.FURNITURE) + ", crafting=" + canAccess(visitor, level, position, ClaimPermission.CRAFTING) + ", switches=" + canAccess(visitor, level, position, ClaimPermission.SWITCHES) + ", pickup=" + canAccess(visitor, level, position, ClaimPermission.PICKUP) + ", drop=" + canAccess(visitor, level, position, ClaimPermission.DROP) + ", harvest=" + canAccess(visitor, level, position, ClaimPermission.HARVEST) + ", plant=" + canAccess(visitor, level, position, ClaimPermission.PLANT) + ", boatsMinecarts=" + canAccess(visitor, level, position, ClaimPermission.BOATS_MINECARTS); }
    /**
     * Edits the owner's first claim containing the position; 0 removes the override and trust is
     * always revoked.
     */
    public String setClaimPermissions(UUID owner, String dimension, BlockPos position, UUID other, int flags) { if (flags < 0 || flags > PERMISSION_MASK || owner.equals(other)) return "Invalid permissions."; Claim c = claims.stream().filter(a -> a.owner.equals(owner) && a.dimension.equals(dimension) && a.contains(position)).findFirst().orElse(null); if (c == null) return "Stand inside the claim you own to edit its permissions."; if (flags == 0) c.permissions.remove(other); else c.permissions.put(other, flags); c.trusted.remove(other); setDirty(); return "Permissions updated for this claim."; }

    /**
     * Starts from the claim's override or Everyone flags plus trust, then any of the owner's
     * subdivisions containing the position replaces them; with several, the last in the list wins.
     * Only seven of the bits are reported.
     */
    public String permissionReport(UUID owner, String dimension, BlockPos position, UUID other) { var c = claims.stream().filter(a -> a.owner.equals(owner) && a.dimension.equals(dimension) && a.contains(position)).findFirst().orElse(null); if (c == null) return "Stand inside your claim."; int flags = c.permissions.containsKey(other) ? c.permissions.get(other) : c.globalFlags | (c.trusted.contains(other) ? ClaimPermission.BUILD : 0); for (Subdivision sub : subdivisions) if (sub.owner.equals(owner) && sub.dimension.equals(dimension) && sub.contains(position)) flags = sub.permissions.containsKey(other) ? sub.permissions.get(other) : sub.globalFlags; return "Permissions: build=" + ((flags & ClaimPermission.BUILD) != 0) + ", break=" + ((flags & ClaimPermission.BREAK) != 0) + ", containers=" + ((flags & ClaimPermission.CONTAINERS) != 0) + ", otherInteract=" + ((flags & ClaimPermission.INTERACT) != 0) + ", doors=" + ((flags & ClaimPermission.DOORS) != 0) + ", trapdoors=" + ((flags & ClaimPermission.TRAPDOORS) != 0) + ", manage=" + ((flags & ClaimPermission.MANAGE) != 0); }
    /**
     * Adds the player to the trusted set of every claim the owner has; count includes only claims
     * where they were new. Trust grants BUILD only when there is no override for that player.
     */
    public String trust(UUID owner, UUID other) { if (owner.equals(other)) return "You already own your claims."; int count = 0; for (Claim c : claims) if (c.owner.equals(owner) && c.trusted.add(other)) count++; if (count > 0) setDirty(); return "Granted build permission on " + count + " claim(s)."; }
    /**
     * Removes trust from each of the owner's claims; dirty only when something was removed.
     */
    public String untrust(UUID owner, UUID other) { int count = 0; for (Claim c : claims) if (c.owner.equals(owner) && c.trusted.remove(other)) count++; if (count > 0) setDirty(); return "Removed build permission on " + count + " claim(s)."; }

    /**
     * Read-only plot description for map display.
     */
    public record MapPlot(String dimension, UUID owner, String name, boolean subdivision, int minX, int minZ, int maxX, int maxZ) {}
    /**
     * All plots of every owner in all dimensions, claims first, as an unmodifiable list.
     */
    public List<MapPlot> mapPlots() {
        var plots = new ArrayList<MapPlot>(claims.size() + subdivisions.size());
        for (Claim c : claims) plots.add(new MapPlot(c.dimension, c.owner, c.name, false, c.minX, c.minZ, c.maxX, c.maxZ));
        for (Subdivision s : subdivisions) plots.add(new MapPlot(s.dimension, s.owner, s.name, true, s.minX, s.minZ, s.maxX, s.maxZ));
        return List.copyOf(plots);
    }
    /**
     * Owner of the first claim containing the column, or null when unclaimed; this may be
     * ADMIN_OWNER or a test claim's derived owner.
     */
    public UUID claimOwner(ServerLevel level, BlockPos at) {
        String dimension = level.dimension().location().toString();
        for (Claim claim : claims) if (claim.dimension.equals(dimension) && claim.contains(at)) return claim.owner;
        return null;
    }

    /**
     * One entry per claim of the owner, in every dimension.
     */
    public String describe(UUID owner) { StringJoiner lines = new StringJoiner("; "); for (Claim c : claims) if (c.owner.equals(owner)) lines.add(c.dimension + " " + c.bounds()); return lines.length() == 0 ? "You have no claims." : lines.toString(); }

    /**
     * Owner and dimension are fixed; name and bounds change through rename and resize. contains()
     * checks columns only, and bounds() has no space after the commas, unlike Claim's.
     */
    private static final class Subdivision { final UUID owner; final String dimension; String name; int minX; int minZ; int maxX; int maxZ; int globalFlags = 0; final Map<UUID, Integer> permissions = new HashMap<>(); final Map<String,Boolean> globalMods=new HashMap<>(); final Map<UUID,Map<String,Boolean>> playerMods=new HashMap<>(); Subdivision(UUID owner, String dimension, String name, int minX, int minZ, int maxX, int maxZ) { this.owner = owner; this.dimension = dimension; this.name = name; this.minX = minX; this.minZ = minZ; this.maxX = maxX; this.maxZ = maxZ; } boolean contains(BlockPos p) { return p.getX() >= minX && p.getX() <= maxX && p.getZ() >= minZ && p.getZ() <= maxZ; } String bounds() { return "(" + minX + "," + minZ + ") to (" + maxX + "," + maxZ + ")"; } }
    /**
     * terrainHeights is row-major, z then x, with width maxX-minX+1: in (0,0)-(9,9) the column (3,
     * 2) is index 2*10+3 = 23. terrainAt falls back to surfaceY and then to the live heightmap.
     * captureTerrain rebuilds the array for the current bounds, copying the old claim's heights
     * for shared columns, and throws IllegalArgumentException for an area outside 1..1,000,000.
     */
    private static final class Claim { boolean admin=false,pvpEnabled=false,testOnly=false; UUID testCreator=null; final UUID owner; final String dimension; String name; int globalFlags = 0; final Set<UUID> trusted = new HashSet<>(); final Map<UUID, Integer> permissions = new HashMap<>(); final Map<String,Boolean> globalMods=new HashMap<>(); final Map<UUID,Map<String,Boolean>> playerMods=new HashMap<>(); int minX; int minZ; int maxX; int maxZ; int surfaceY = Integer.MIN_VALUE; int[] terrainHeights; int terrainAt(ServerLevel level,BlockPos pos){ if(terrainHeights!=null){long index=(long)(pos.getZ()-minZ)*(maxX-minX+1L)+(pos.getX()-minX);if(index>=0&&index<terrainHeights.length)return terrainHeights[(int)index];}return surfaceY==Integer.MIN_VALUE?level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,pos.getX(),pos.getZ())-1:surfaceY;} void captureTerrain(ServerLevel level,Claim old){long length=(long)(maxX-minX+1)*(maxZ-minZ+1);if(length>1_000_000L||length<1L)throw new IllegalArgumentException("Invalid claim area");terrainHeights=new int[(int)length];int width=maxX-minX+1;for(int z=minZ;z<=maxZ;z++)for(int x=minX;x<=maxX;x++){int index=(z-minZ)*width+(x-minX);if(old!=null&&x>=old.minX&&x<=old.maxX&&z>=old.minZ&&z<=old.maxZ)terrainHeights[index]=old.terrainAt(level,new BlockPos(x,0,z));else terrainHeights[index]=level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,x,z)-1;}} Claim(UUID owner, String dimension, int minX, int minZ, int maxX, int maxZ) { this(owner, dimension, minX, minZ, maxX, maxZ, "Claim"); } Claim(UUID owner, String dimension, int minX, int minZ, int maxX, int maxZ, String name) { this.owner = owner; this.dimension = dimension; this.minX = minX; this.minZ = minZ; this.maxX = maxX; this.maxZ = maxZ; this.name = cleanName(name, "Claim"); } boolean contains(BlockPos p) { return p.getX() >= minX && p.getX() <= maxX && p.getZ() >= minZ && p.getZ() <= maxZ; } String bounds() { return "(" + minX + ", " + minZ + ") to (" + maxX + ", " + maxZ + ")"; } }
}
