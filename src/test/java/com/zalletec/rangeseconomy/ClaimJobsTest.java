/*
 * Plays the claims jobs through one loader booted with the mod, so every test shares one server
 * and overworld. Each test moves named players onto its own x range, runs text commands as them
 * and compares the exact replies. Some tests instead post NeoForge events straight to the bus and
 * check whether the mod's handlers cancelled, trimmed or replaced them. The helpers at the top
 * wrap these steps. Permission numbers passed to commands are ClaimPermission bit masks, combined
 * with | where a test needs several at once.
 */
package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangessettlements.SettlementClaimCompatibility;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import net.neoforged.bus.api.*;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.*;
import net.neoforged.neoforge.event.entity.*;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.*;
import net.neoforged.neoforge.event.entity.player.*;
import net.neoforged.neoforge.event.level.*;
import org.junit.jupiter.api.*;

/** Jobs J1-J9 and the claims part of J26 (issue 4), played through the loader-booted mod; each job on its own land. */
class ClaimJobsTest {
    /**
     * Set once in boot and read by every helper and test; because all tests share this one world,
     * each test claims land far from the others, so a claim left behind by one never overlaps
     * another's.
     */
    static Loader loader;

    @BeforeAll
    static void boot() {
        // Runs once for the whole class, before any test, and the server it starts stays up across
        // tests.
        loader = TestHost.boot("rangessettlements");
    }

    /**
     * Moves the named player to the centre of block column (x, z) at height 64, one above the
     * ground layer at 63 that the tests break. Tests call it again for a name they already hold
     * and go on using the old reference, which relies on the loader returning the same player each
     * time for one name.
     */
    static ServerPlayer at(String name, int x, int z) {
        ServerPlayer p = loader.player(name);
        p.setPos(x + 0.5, 64, z + 0.5);
        return p;
    }

    static String run(ServerPlayer p, String command) { return TestHost.run(loader, p, command); }

    /**
     * Every claim, block and entity in these tests lives in the overworld.
     */
    static ServerLevel level() { return loader.server.overworld(); }

    /** The messages the player got while the action ran ("" when nothing was refused). */
    static String act(ServerPlayer p, Runnable action) {
        // Clearing first means the returned text holds only what this one action sent, so an empty
        // result shows the action met no refusal.
        p.messages.clear();
        action.run();
        return TestHost.messages(p);
    }

    /**
     * Posts the event and reads the cancel flag the handlers left; post returns the same event,
     * and the cast fails with ClassCastException for an event type that cannot be cancelled.
     */
    static boolean cancelled(Event event) { return ((ICancellableEvent) NeoForge.EVENT_BUS.post(event)).isCanceled(); }

    static <T extends Entity> T spawn(EntityType<T> type, int x, int y, int z) {
        T entity = type.create(level());
        entity.setPos(x + 0.5, y, z + 0.5);
        level().addFreshEntity(entity);
        return entity;
    }

    /**
     * Only builds the main-hand entity-interaction event; callers post it through cancelled.
     */
    static Event interact(ServerPlayer p, Entity target) { return new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target); }

    /**
     * Handlers may swap the block a fluid would form, so the result is the block that survives
     * them, such as AIR when a refusal blanks out the cobblestone.
     */
    static Block fluidMakes(BlockPos pos, BlockPos liquid, Block made) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level(), pos, liquid, made.defaultBlockState())).getNewState().getBlock();
    }

    /**
     * The leading slash resolves the name from the classpath root; a missing resource makes
     * getResourceAsStream return null and the read throws.
     */
    static String resource(String name) throws java.io.IOException { return new String(ClaimJobsTest.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8); }

    /**
     * URL-safe Base64 without padding keeps names that hold spaces, such as "Home Plot", as one
     * command argument made only of letters, digits, '-' and '_'.
     */
    static String b64(String name) { return Base64.getUrlEncoder().withoutPadding().encodeToString(name.getBytes(StandardCharsets.UTF_8)); }

    static BlockPos set(int x, int y, int z, Block block) {
        BlockPos pos = new BlockPos(x, y, z);
        // Flag 3 both notifies neighbours and sends the change to clients.
        level().setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    /**
     * Counts inventory slots 0 to 40 that hold emeralds, not the number of emeralds, so a returned
     * emerald raises the result by one only if it lands in a slot of its own.
     */
    static long emeralds(ServerPlayer p) { return java.util.stream.IntStream.range(0, 41).filter(i -> p.getInventory().getItem(i).is(Items.EMERALD)).count(); }

    @Test
    void j1BuysLandWithTheFreeFirstHundredBlocksThenPaysFiveABlockAndRefusesBadLand() {
        ServerPlayer buyer = at("buyer", 1000, 0);
        // A 10 by 10 square centred on the player is 100 blocks, all covered by the free first
        // hundred, so the quote costs $0.
        assertEquals("Claim preview: (995, -5) to (1004, 4); 100 new blocks; cost $0; bank $1000", run(buyer, "range claimquote 0 0 0 0"));
        assertEquals("Claim confirmed: (995, -5) to (1004, 4); 100 new blocks; paid $0", run(buyer, "range claim"));
        // Adding column x 1005 adds 10 blocks at $5 each, $50, since the free hundred is used up.
        assertEquals("Claim confirmed: (995, -5) to (1005, 4); 10 new blocks; paid $50", run(buyer, "range extend east"));
        // The fourth argument grows the claim west by 2 columns, 2 × 10 = 20 blocks for $100.
        assertEquals("Claim confirmed: (993, -5) to (1005, 4); 20 new blocks; paid $100", run(buyer, "range purchase 0 0 0 2"));
        at("buyer", 1100, 0);
        // A second 100-block claim gets nothing free: 100 × $5 = $500, leaving 1000 − 50 − 100 −
        // 500 = $350.
        assertEquals("Claim confirmed: (1095, -5) to (1104, 4); 100 new blocks; paid $500", run(buyer, "range claim"));
        assertEquals("Balance: $350", run(buyer, "range balance"));

        ServerPlayer late = at("latecomer", 1000, 0);
        // The latecomer stands on the buyer's land, so the new square overlaps it.
        assertEquals("Cannot purchase: land overlaps another claim.", run(late, "range claim"));
        assertEquals("Claim exceeds the allowed size.", run(late, "range claimquote 0 1000 1000 0"));
        at("latecomer", 1300, 0);
        // 20 blocks out on every side gives a 50 by 50 square, 2500 blocks; less the free 100,
        // 2400 × $5 = $12000, over the $1000 bank.
        assertEquals("Not enough bank money. Purchase costs $12000", run(late, "range purchase 20 20 20 20"));
        // A claim around x 29,999,999 would run past the world's 30,000,000 edge.
        at("latecomer", 29_999_999, 0);
        assertEquals("Claim exceeds the world boundary.", run(late, "range claim"));
        // The settlement spans x 1200 to 1210, and a claim centred on 1198 reaches x 1202, so it
        // overlaps.
        SettlementClaimCompatibility.addSettlementArea(level(), 1200, 0, 1210, 10);
        at("latecomer", 1198, 0);
        assertEquals("Cannot purchase: land overlaps a settlement claim.", run(late, "range claim"));
    }

    @Test
    void j2ListsAndDeletesClaimsWithTheirSubdivisions() {
        ServerPlayer owner = at("lister", 2000, 0);
        run(owner, "range claim");
        run(owner, "range subdivide shed 1 1 1 1");
        assertEquals("minecraft:overworld (1995, -5) to (2004, 4)", run(owner, "range claims"));
        assertEquals("Claim bounds: 1995,-5,2004,4", run(owner, "range claimbounds"));
        ServerPlayer visitor = at("passerby", 2000, 0);
        // The subdivision still lies inside the protected claim, so the visitor's break is
        // refused.
        assertFalse(loader.breakBlock(visitor, new BlockPos(2001, 63, 1)));
        at("lister", 2100, 0);
        assertEquals("Stand inside your own claim before deleting it.", run(owner, "range deleteclaim"));
        at("lister", 2000, 0);
        // Deleting the claim also removes its shed, as the next two replies show, and the land
        // becomes breakable again.
        assertEquals("Claim deleted. Land is now unprotected; no refund was issued.", run(owner, "range deleteclaim"));
        assertEquals("You have no claims.", run(owner, "range claims"));
        assertEquals("No subdivisions in this dimension.", run(owner, "range subdivisions"));
        assertEquals("Claim bounds: none nearby", run(owner, "range claimbounds"));
        assertTrue(loader.breakBlock(visitor, new BlockPos(2001, 63, 1)));
    }

    @Test
    void j3SubdivisionsCarryTheirOwnPermissions() {
        ServerPlayer owner = at("subowner", 3000, 0);
        ServerPlayer guest = at("subguest", 3000, 0);
        run(owner, "range claim");
        // Margins of 1 on every side make a 3 by 3 square around the player at (3000, 0).
        assertEquals("Subdivision created: shed (2999,-1) to (3001,1)", run(owner, "range subdivide shed 1 1 1 1"));
        // Zero margins leave the single block the player stands on, already inside shed.
        assertEquals("Subdivision overlaps an existing subdivision.", run(owner, "range subdivide barn 0 0 0 0"));
        // A margin of 9 reaches past the claim's edge, which lies only 4 or 5 blocks from its
        // centre.
        assertEquals("Subdivision must stay inside your claim.", run(owner, "range subdivide field 9 0 0 0"));
        assertEquals("shed (2999,-1) to (3001,1)", run(owner, "range subdivisions"));
        // The owner stands in shed, so the grant lands there; value 2 lets the guest break inside
        // shed, while (3003, 3) lies outside it in the parent claim, which grants nothing.
        assertEquals("Updated shed permissions.", run(owner, "range subpermission subguest 2"));
        assertTrue(loader.breakBlock(guest, new BlockPos(3000, 63, 0)));
        assertFalse(loader.breakBlock(guest, new BlockPos(3003, 63, 3)));
        assertEquals("Subdivision deleted; parent claim remains protected.", run(owner, "range deletesubdivision"));
        // Once the subdivision is gone its grant goes with it and the parent claim's rules apply
        // again.
        assertFalse(loader.breakBlock(guest, new BlockPos(3001, 63, 1)));
        at("subowner", 3003, 3);
        assertEquals("Stand in your subdivision to manage its permissions.", run(owner, "range subpermission subguest 2"));
    }

    @Test
    void j4PermissionsTrustAndUntrustDecideWhatAVisitorMayDo() {
        ServerPlayer owner = at("landlady", 4000, 0);
        ServerPlayer guest = at("lodger", 4000, 0);
        run(owner, "range claim");
        BlockPos spot = new BlockPos(4001, 64, 1), ground = new BlockPos(4002, 63, 2);
        // The guest has no build right yet, so the stone is not placed and the spot stays air.
        loader.place(guest, "minecraft:stone", spot);
        assertTrue(level().getBlockState(spot).isAir());
        assertEquals("Granted build permission on 1 claim(s).", run(owner, "range trust lodger"));
        loader.place(guest, "minecraft:stone", spot);
        assertTrue(level().getBlockState(spot).is(Blocks.STONE));
        // Trust grants building only, so breaking the ground is still refused.
        assertFalse(loader.breakBlock(guest, ground));
        assertEquals("Removed build permission on 1 claim(s).", run(owner, "range untrust lodger"));
        assertEquals("Permissions updated for this claim.", run(owner, "range permissions lodger 2"));
        // After untrust, permission value 2 allows breaking but was not shown to allow building.
        assertTrue(loader.breakBlock(guest, ground));
        run(owner, "range permissions lodger 0");
        // Value 0 clears every right, so even the stone the guest placed cannot be broken.
        assertFalse(loader.breakBlock(guest, spot));
        at("landlady", 4100, 0);
        assertEquals("Stand inside the claim you own to edit its permissions.", run(owner, "range permissions lodger 2"));
    }

    @Test
    void j5AdminClaimsAreFreeOperatorLandWherePvpIsOffUntilTurnedOn() {
        ServerPlayer admin = at("warden", 5000, 0);
        loader.op(admin);
        ServerPlayer a = at("fighter", 5001, 1), b = at("target", 5002, 2);
        // The create command is missing from a non-operator's command tree, so the reply is the
        // parser's unknown-command text.
        assertTrue(run(a, "range adminclaim create Nope").startsWith("Unknown or incomplete command"));
        assertEquals("Admin claim created: Spawn Plaza (4995, -5) to (5004, 4); free; PvP OFF. Open the usual claim map to edit it.", run(admin, "range adminclaim create Spawn Plaza"));
        // An admin claim is free: the operator's bank stays at the starting $1000.
        assertEquals("Balance: $1000", run(admin, "range balance"));
        assertTrue(cancelled(new LivingIncomingDamageEvent(b, new DamageSource(a), 2f)));
        at("target", 5100, 0);
        // The target stands outside the claim, but the attacker is still inside it, and that alone
        // refuses the hit.
        assertTrue(cancelled(new LivingIncomingDamageEvent(b, new DamageSource(a), 2f)), "attacker inside the no-PvP claim");
        // A damage source with no attacking entity is not treated as PvP and passes.
        assertFalse(cancelled(new LivingIncomingDamageEvent(a, new DamageSource(null), 2f)));
        // Both the claim admin and range adminclaim command forms reach the same PvP switch, which
        // acts on the admin claim the operator stands in.
        assertEquals("PvP enabled in admin claim Spawn Plaza.", run(admin, "claim admin pvp true"));
        assertFalse(cancelled(new LivingIncomingDamageEvent(b, new DamageSource(a), 2f)));
        assertEquals("PvP disabled in admin claim Spawn Plaza.", run(admin, "range adminclaim pvp false"));
        assertTrue(cancelled(new LivingIncomingDamageEvent(b, new DamageSource(a), 2f)));
        // Even an operator-made claim stays protected from a visitor; only its operator may break
        // there.
        assertFalse(loader.breakBlock(a, new BlockPos(5003, 63, 3)));
        assertTrue(loader.breakBlock(admin, new BlockPos(5003, 63, 3)));
    }

    @Test
    void j6TestAndAuditToolsShowAndSetWhatAVisitorMayDo() {
        ServerPlayer tester = at("tester", 6000, 0);
        loader.op(tester);
        ServerPlayer walker = at("walker", 6000, 0);
        assertTrue(run(walker, "range create testclaim").startsWith("Unknown or incomplete command"));
        // The test claim's square starts one block further east and south than a normal claim
        // does, (5996, −4) rather than (5995, −5).
        assertTrue(run(tester, "range create testclaim").startsWith("Created FREE 10x10 Visitor Test Claim (5996, -4) to (6005, 5)"));
        assertTrue(run(tester, "range testclaim status").startsWith("Visitor Test Claim (5996, -4) to (6005, 5); you are not its owner; build=false"));
        BlockPos door = set(6001, 64, 1, Blocks.OAK_DOOR);
        // The operator did not make himself owner of the test claim, so his own door click is
        // refused under visitor rules.
        assertEquals("This claim does not allow that action.", act(tester, () -> loader.use(tester, door)));
        assertEquals("At your position, walker doors: DENIED", run(tester, "range testaccess walker doors"));
        assertEquals("doors now ALLOWED for Everyone on the test claim; your real player uses these visitor rules.", run(tester, "range testclaim allow doors"));
        assertEquals("", act(tester, () -> loader.use(tester, door)));
        assertEquals("At your position, walker doors: ALLOWED", run(tester, "range testaccess walker doors"));
        // An unknown action name makes testaccess reply with the list of action names it accepts.
        assertEquals("Actions: build, break, containers, doors, manage.", run(tester, "range testaccess walker fly"));
        assertTrue(run(tester, "range testclaim allow nonsense").startsWith("Unknown permission: nonsense."));
        run(tester, "range testclaim deny doors");
        assertTrue(run(tester, "range testclaim status").contains("doors=false"));

        at("tester", 6100, 0);
        run(tester, "range claim");
        // Inside his own claim, testvisitor sets the claim's visitor permissions to 4, and the
        // simulated visitor then has containers and nothing else shown.
        assertTrue(run(tester, "range testvisitor 4").matches("(?s)Permissions updated for this claim\\.\nSimulated visitor at 6100, 64, 0: build=false, break=false, containers=true,.*"));
        assertTrue(run(tester, "range testvisitorat 6100 64 0").contains("containers=true, interact=false"));
        // Setting 8 replaces the earlier 4 rather than adding to it: containers goes false as
        // interact goes true.
        assertTrue(run(tester, "range testclaim claim 8").contains("containers=false, interact=true"));
        run(tester, "range subdivide inner 1 1 1 1");
        // The subdivision's own value 2 gives break only, whatever the parent claim's value is.
        assertTrue(run(tester, "range testclaim subdivision 2").matches("(?s)Updated inner permissions\\.\n.*build=false, break=true, containers=false, interact=false.*"));
        assertTrue(run(tester, "range testclaim report").startsWith("Simulated visitor at 6100, 64, 0: build=false, break=true"));
        at("tester", 6103, 3);
        // At (6103, 3) the player is outside the inner subdivision but still inside the claim.
        assertTrue(run(tester, "range testvisitorreset").contains("interact=false"));
        String audit = run(tester, "range claimaudit");
        assertTrue(audit.matches("(?s)Claim audit: claims=\\d+, subdivisions=\\d+, overlaps=0, orphaned subdivisions=0, invalid geometry=0\nclaim \\(6095, -5\\) to \\(6104, 4\\); Simulated visitor.*"), audit);
        // A claim the player made with range claim is not a test claim, so remove refuses here.
        assertEquals("Stand inside a test claim that YOU created to remove it.", run(tester, "range testclaim remove"));
        at("tester", 6000, 0);
        assertEquals("Visitor Test Claim removed. Normal claims and your free first-claim credit were not changed.", run(tester, "range testclaim remove"));
        // With the test claim gone the door stands on unprotected land, so the walker meets no
        // refusal.
        assertEquals("", act(walker, () -> loader.use(walker, door)));
    }

    @Test
    void j7EditorCommandsManageClaimsSubdivisionsAndPermissions() {
        ServerPlayer owner = at("drafter", 7000, 0);
        ServerPlayer guest = at("drafted", 7005, 5);
        // Coordinates give two opposite corners: 7000 to 7009 is 10 by 10 = 100 blocks, all free
        // as this player's first hundred.
        assertEquals("Claim created: Home Plot; 100 blocks; paid $0", run(owner, "range editor claimcreate " + b64("Home Plot") + " 7000 0 7009 9"));
        // Widening to x 7011 adds 2 × 10 = 20 blocks at $5 each, $100.
        assertEquals("Claim resized; 20 new blocks; paid $100", run(owner, "range editor claimresize 7000 0 7009 9 7000 0 7011 9"));
        // The name argument "a" is not one encoded by b64, and the claim ends up named Claim.
        assertEquals("Claim renamed to Claim.", run(owner, "range editor claimrename 7000 0 7011 9 a"));
        assertEquals("Claim renamed to Farm.", run(owner, "range editor claimrename 7000 0 7011 9 " + b64("Farm")));
        assertEquals("Subdivision created: Barn (free).", run(owner, "range editor subcreate " + b64("Barn") + " 7001 1 7003 3"));
        assertEquals("Subdivision resized for free.", run(owner, "range editor subresize 7001 1 7003 3 7001 1 7004 4"));
        assertEquals("Subdivision renamed to Stable.", run(owner, "range editor subrename 7001 1 7004 4 " + b64("Stable")));
        assertEquals("Stable (7001,1) to (7004,4)", run(owner, "range subdivisions"));
        // Claims and subdivisions are picked by their exact corner coordinates, which must match
        // the current bounds after any resize.
        assertEquals("Claim permissions updated.", run(owner, "range editor permission claim 7000 0 7011 9 drafted 2"));
        assertTrue(loader.breakBlock(guest, new BlockPos(7008, 63, 8)));
        assertEquals("Subdivision Everyone permissions updated.", run(owner, "range editor globalpermission sub 7001 1 7004 4 2"));
        // A player override beats the Everyone value on the same subdivision: value 0 refuses the
        // guest there even though Everyone may break.
        assertEquals("Subdivision player override updated.", run(owner, "range editor permissionoverride sub 7001 1 7004 4 drafted 0"));
        assertFalse(loader.breakBlock(guest, new BlockPos(7002, 63, 2)));
        // Removing the override lets the guest fall back to Everyone's break right, so the next
        // break succeeds.
        assertEquals("Subdivision player override removed; player now inherits Everyone permissions.", run(owner, "range editor permissionremove sub 7001 1 7004 4 drafted"));
        assertTrue(loader.breakBlock(guest, new BlockPos(7002, 63, 2)));
        assertEquals("Mod permission updated: othermod.", run(owner, "range editor modpermission claim 7000 0 7011 9 everyone othermod 0"));
        // The target must be the word everyone or a UUID; a plain player name is rejected.
        assertEquals("Invalid target UUID.", run(owner, "range editor modpermission claim 7000 0 7011 9 nobody othermod 0"));
        assertEquals("Subdivision deleted for free.", run(owner, "range editor subdelete 7001 1 7004 4"));
        assertEquals("Claim deleted; no refund was issued.", run(owner, "range editor claimdelete 7000 0 7011 9"));
        assertEquals("You have no claims.", run(owner, "range claims"));

        ServerPlayer admin = at("mapper", 7100, 0);
        loader.op(admin);
        run(admin, "range adminclaim create Gatehouse");
        assertTrue(run(owner, "range editor claimpvp 7095 -5 7104 4 true").startsWith("Unknown or incomplete command"));
        assertEquals("PvP enabled in admin claim Gatehouse.", run(admin, "range editor claimpvp 7095 -5 7104 4 true"));
        // Resizing an admin claim charges nothing even for new blocks.
        assertEquals("Claim resized; 10 new blocks; paid $0", run(admin, "range editor claimresize 7095 -5 7104 4 7095 -5 7105 4"));
        assertEquals("Subdivision created: Gate (free).", run(admin, "range editor adminsubcreate " + b64("Gate") + " 7096 -4 7098 -2"));
        // Admin subdivisions are checked against admin claims only, and (7196, −4) lies in none.
        assertEquals("Subdivision must be inside an admin claim.", run(admin, "range editor adminsubcreate " + b64("Out") + " 7196 -4 7198 -2"));
        assertEquals("Subdivision renamed to Gate West.", run(admin, "range editor subrename 7096 -4 7098 -2 " + b64("Gate West")));
    }

    @Test
    void j8BlockHandlersRefuseAVisitorUntilTheOwnerGrantsTheBit() {
        ServerPlayer owner = at("keeper8", 8000, 0);
        ServerPlayer visitor = at("visitor8", 8000, 0);
        run(owner, "range claim");
        Object[][] kinds = {{Blocks.OAK_DOOR, ClaimPermission.DOORS}, {Blocks.OAK_TRAPDOOR, ClaimPermission.TRAPDOORS},
                {Blocks.STONE_BUTTON, ClaimPermission.BUTTONS}, {Blocks.LEVER, ClaimPermission.LEVERS},
                {Blocks.STONE_PRESSURE_PLATE, ClaimPermission.PRESSURE_PLATES}, {Blocks.CHEST, ClaimPermission.CONTAINERS},
                {Blocks.CRAFTING_TABLE, ClaimPermission.CRAFTING},
                {Blocks.RED_BED, ClaimPermission.FURNITURE}, {Blocks.WHEAT, ClaimPermission.HARVEST}};
        // Each kind of block sits at x 7995 + i, z −4, inside the claim (7995, −5) to (8004, 4);
        // every pass checks a refusal, grants exactly that one bit, checks success, then resets
        // the grant to 0 so the next block starts from nothing.
        for (int i = 0; i < kinds.length; i++) {
            BlockPos pos = set(7995 + i, 64, -4, (Block) kinds[i][0]);
            assertEquals("This claim does not allow that action.", act(visitor, () -> loader.use(visitor, pos)), kinds[i][0].toString());
            run(owner, "range permissions visitor8 " + kinds[i][1]);
            assertEquals("", act(visitor, () -> loader.use(visitor, pos)), kinds[i][0].toString());
            // The chest and crafting table open a menu on use; closing it keeps the next pass from
            // starting with a container still open.
            visitor.closeContainer();
            run(owner, "range permissions visitor8 0");
        }
        // A door takes the click of a visitor allowed doors, whatever is held: nothing is placed on it.
        run(owner, "range permissions visitor8 " + ClaimPermission.DOORS);
        loader.hold(visitor, "minecraft:stone", 1);
        assertEquals("", act(visitor, () -> loader.use(visitor, new BlockPos(7995, 64, -4))));
        // The door takes the click, so the held stone is never placed above it.
        assertTrue(level().getBlockState(new BlockPos(7995, 65, -4)).isAir());
        BlockPos ground = new BlockPos(8001, 63, 1), above = ground.above();
        assertFalse(loader.breakBlock(visitor, ground));
        loader.place(visitor, "minecraft:stone", above);
        assertTrue(level().getBlockState(above).isAir());
        BlockState stone = Blocks.STONE.defaultBlockState();
        set(8002, 64, 2, Blocks.STONE);
        // Placing several blocks at once, as one event, is refused like a single placement.
        BlockEvent.EntityMultiPlaceEvent multi = new BlockEvent.EntityMultiPlaceEvent(List.of(new BlockSnapshot(level(), new BlockPos(8002, 64, 2), stone)), stone, visitor);
        assertTrue(cancelled(multi));
        // Items that put water or a mob into the world are refused on claimed ground, each with
        // its own message.
        for (String item : new String[] {"minecraft:water_bucket", "minecraft:cow_spawn_egg"}) {
            loader.hold(visitor, item, 1);
            assertTrue(act(visitor, () -> loader.use(visitor, ground)).contains("You cannot use that item here."), item);
        }
        loader.hold(visitor, "minecraft:bucket", 1);
        // Even an empty bucket's right-click is cancelled, before any target is chosen.
        assertTrue(cancelled(new PlayerInteractEvent.RightClickItem(visitor, InteractionHand.MAIN_HAND)));

        // Registers a block under another namespace at run time so the per-mod permission check
        // has a non-vanilla block to act on.
        Block gadget = BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("othermod", "gadget"), new Block(BlockBehaviour.Properties.of()));
        BlockPos gadgetPos = set(8003, 64, 3, gadget);
        run(owner, "range permissions visitor8 " + (ClaimPermission.BUILD | ClaimPermission.BREAK));
        // With build and break granted, the same item uses, placements and breaks that were
        // refused above now pass.
        assertEquals("", act(visitor, () -> loader.use(visitor, ground)));
        assertFalse(cancelled(new BlockEvent.EntityMultiPlaceEvent(List.of(new BlockSnapshot(level(), new BlockPos(8002, 64, 2), stone)), stone, visitor)));
        assertFalse(cancelled(new PlayerInteractEvent.RightClickItem(visitor, InteractionHand.MAIN_HAND)));
        assertTrue(loader.breakBlock(visitor, ground));
        run(owner, "range editor modpermission claim 7995 -5 8004 4 everyone othermod 0");
        loader.hold(visitor, "minecraft:paper", 1);
        // A mod switched off for everyone overrides the build and break bits for that mod's
        // blocks: both using and breaking the gadget are refused.
        assertEquals("This mod is disabled for visitors on this claim.", act(visitor, () -> loader.use(visitor, gadgetPos)));
        assertFalse(loader.breakBlock(visitor, gadgetPos));
        // An entry for the visitor's own UUID outranks the everyone entry for the same mod, so
        // value 1 lets him break the gadget again.
        run(owner, "range editor modpermission claim 7995 -5 8004 4 " + visitor.getUUID() + " othermod 1");
        assertTrue(loader.breakBlock(visitor, gadgetPos));
    }

    @Test
    void j8EntityHandlersProtectAnimalsDecorationsVehiclesItemsAndBlastedLand() {
        ServerPlayer owner = at("keeper8e", 8500, 0);
        ServerPlayer visitor = at("visitor8e", 8500, 0);
        run(owner, "range claim");
        Entity cow = spawn(EntityType.COW, 8501, 64, 1), stand = spawn(EntityType.ARMOR_STAND, 8502, 64, 1);
        Entity boat = spawn(EntityType.BOAT, 8503, 64, 1), zombie = spawn(EntityType.ZOMBIE, 8504, 64, 1);
        // A chair entity from another namespace checks that furniture-like modded entities fall
        // under the furniture right.
        EntityType<Entity> chairType = BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("furnimod", "oak_chair"), new EntityType<>(Entity::new));
        Entity chair = spawn(chairType, 8501, 64, 2);
        // The item entity is never added to the level; handlers only read it from the events.
        ItemEntity loot = new ItemEntity(level(), 8501.5, 64, 3.5, new ItemStack(Items.EMERALD));
        assertTrue(cancelled(new AttackEntityEvent(visitor, cow)));
        assertTrue(cancelled(new AttackEntityEvent(visitor, boat)));
        // A hostile mob is not protected by the claim, so attacking it passes.
        assertFalse(cancelled(new AttackEntityEvent(visitor, zombie)));
        assertTrue(cancelled(interact(visitor, cow)));
        assertTrue(cancelled(interact(visitor, stand)));
        assertTrue(cancelled(interact(visitor, boat)));
        assertTrue(cancelled(interact(visitor, chair)));
        assertTrue(cancelled(new EntityMountEvent(visitor, boat, true)));
        assertTrue(cancelled(new EntityMountEvent(visitor, cow, true)));
        // Dismounting (false) is never refused; only getting on is.
        assertFalse(cancelled(new EntityMountEvent(visitor, cow, false)));
        ItemEntityPickupEvent.Pre pickup = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(visitor, loot));
        assertEquals(TriState.FALSE, pickup.canPickup());
        long emeralds = emeralds(visitor);
        assertTrue(cancelled(new ItemTossEvent(loot, visitor)));
        // A refused toss puts the emerald back, which the slot count shows as one more emerald
        // slot.
        assertEquals(emeralds + 1, emeralds(visitor), "a refused drop goes back into the inventory");

        int all = ClaimPermission.BREAK | ClaimPermission.ANIMALS | ClaimPermission.CONTAINERS | ClaimPermission.BOATS_MINECARTS
                | ClaimPermission.FURNITURE | ClaimPermission.MOUNTS | ClaimPermission.PICKUP | ClaimPermission.DROP;
        run(owner, "range permissions visitor8e " + all);
        assertFalse(cancelled(new AttackEntityEvent(visitor, cow)));
        for (Entity target : new Entity[] {cow, stand, boat, chair})
            assertFalse(cancelled(interact(visitor, target)), target.toString());
        assertFalse(cancelled(new EntityMountEvent(visitor, boat, true)));
        assertFalse(cancelled(new EntityMountEvent(visitor, cow, true)));
        // With the pickup bit granted the handler leaves DEFAULT, letting the game decide, rather
        // than forcing TRUE.
        assertEquals(TriState.DEFAULT, NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(visitor, loot)).canPickup());
        assertFalse(cancelled(new ItemTossEvent(loot, visitor)));
        run(owner, "range editor modpermission claim 8495 -5 8504 4 everyone furnimod 0");
        // The furniture bit no longer helps once the chair's own namespace is switched off for
        // everyone.
        assertTrue(cancelled(interact(visitor, chair)));

        List<BlockPos> blocks = new ArrayList<>(List.of(new BlockPos(8500, 63, 0), new BlockPos(8500, 52, 0), new BlockPos(8600, 63, 0)));
        List<Entity> entities = new ArrayList<>(List.of(cow, stand, zombie));
        // Handlers remove protected entries from these lists in place, which is why they are
        // mutable copies.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level(), blocks, entities));
        // Surface ground at y 63 inside the claim is kept; y 52, 11 below, and x 8600, outside the
        // claim, stay in the list.
        assertEquals(List.of(new BlockPos(8500, 52, 0), new BlockPos(8600, 63, 0)), blocks, "claimed ground is spared down to 10 below the surface");
        // Cow and armour stand inside the claim are spared; the hostile zombie is not.
        assertEquals(List.of(zombie), entities);
    }

    @Test
    void j9EnvironmentHandlersAndMixinHooksGuardClaimedLand() throws Exception {
        ServerPlayer owner = at("gardener", 9000, 0);
        run(owner, "range claim");
        BlockPos inside = new BlockPos(9000, 63, 0), outside = new BlockPos(9100, 63, 0), deep = new BlockPos(9000, 40, 0);
        BlockState farmland = Blocks.FARMLAND.defaultBlockState();
        Entity zombie = spawn(EntityType.ZOMBIE, 9001, 64, 1), villager = spawn(EntityType.VILLAGER, 9002, 64, 2);
        assertTrue(cancelled(new BlockEvent.FarmlandTrampleEvent(level(), inside, farmland, 1.5f, zombie)));
        assertFalse(cancelled(new BlockEvent.FarmlandTrampleEvent(level(), outside, farmland, 1.5f, zombie)));
        assertTrue(cancelled(new LivingDestroyBlockEvent((net.minecraft.world.entity.LivingEntity) zombie, inside, farmland)));
        // At y 40 the block lies well below the protected layer near the surface, so the zombie
        // may destroy it.
        assertFalse(cancelled(new LivingDestroyBlockEvent((net.minecraft.world.entity.LivingEntity) zombie, deep, farmland)));
        assertFalse(NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(zombie, true)).canGrief());
        // Mob griefing is refused for the zombie but allowed for the villager, both standing
        // inside the claim.
        assertTrue(NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(villager, true)).canGrief());
        BlockPos lavaSide = new BlockPos(9004, 64, 4);
        // The target (9004, 64, 4) is inside the claim's east edge and the source (9005, 64, 4)
        // lies outside it.
        assertEquals(Blocks.AIR, fluidMakes(lavaSide, new BlockPos(9005, 64, 4), Blocks.COBBLESTONE), "lava from outside makes nothing inside");
        assertEquals(Blocks.COBBLESTONE, fluidMakes(lavaSide, new BlockPos(9003, 64, 4), Blocks.COBBLESTONE));
        // A fluid from inside may still form cobblestone, but fire is refused even then.
        assertEquals(Blocks.AIR, fluidMakes(lavaSide, new BlockPos(9003, 64, 4), Blocks.FIRE));
        assertEquals(Blocks.COBBLESTONE, fluidMakes(outside, new BlockPos(9101, 63, 0), Blocks.COBBLESTONE));

        // The fire and fluid mixins ask these two; the mixin config names both mixins.
        assertTrue(ClaimEnvironmentProtection.protectedAt(level(), inside));
        // The client-side level reports nothing as protected, even at a claimed spot.
        assertFalse(ClaimEnvironmentProtection.protectedAt(net.minecraft.client.Minecraft.getInstance().level, inside));
        // Arguments run from the source to the target: only a flow from outside into the claim is
        // blocked, not one inside it or one leaving it.
        assertTrue(ClaimEnvironmentProtection.blocksOutsideFluid(level(), new BlockPos(9005, 64, 0), new BlockPos(9004, 64, 0)));
        assertFalse(ClaimEnvironmentProtection.blocksOutsideFluid(level(), new BlockPos(9003, 64, 0), new BlockPos(9004, 64, 0)));
        assertFalse(ClaimEnvironmentProtection.blocksOutsideFluid(level(), new BlockPos(9004, 64, 0), new BlockPos(9005, 64, 0)));
        assertTrue(resource("/META-INF/neoforge.mods.toml").matches("(?s).*\\[\\[mixins]]\\s*config = \"rangeseconomy\\.mixins\\.json\".*"));
        var config = new com.google.gson.JsonParser().parse(resource("/rangeseconomy.mixins.json")).getAsJsonObject();
        assertEquals("[\"ClaimFireMixin\",\"ClaimFluidMixin\"]", config.get("mixins").toString());
        // Class.forName throws if any listed mixin class is missing, which fails the test.
        for (var mixin : config.getAsJsonArray("mixins")) Class.forName(config.get("package").getAsString() + "." + mixin.getAsString());
    }

    @Test
    void j26ClaimsMoneyAndPermissionsSurviveARestart() {
        ServerPlayer owner = at("settler", 10000, 0);
        // The neighbour must have joined before the owner names him in permission commands.
        at("neighbour26", 10000, 0);
        ServerPlayer admin = at("mayor", 10100, 0);
        loader.op(admin);
        run(owner, "range claim");
        // North takes the claim from z −5 to −6: 10 new blocks, $50, as the claims line below
        // shows.
        run(owner, "range extend north");
        run(owner, "range subdivide yard 1 1 1 1");
        run(owner, "range subpermission neighbour26 " + ClaimPermission.BREAK);
        at("settler", 10003, 3);
        // At (10003, 3) the owner is outside yard, so this sets the whole claim's value,
        // separately from yard's break grant.
        run(owner, "range permissions neighbour26 " + ClaimPermission.DOORS);
        run(owner, "range editor modpermission claim 9995 -6 10004 4 everyone othermod 0");
        run(admin, "range adminclaim create Hall");
        run(admin, "range adminclaim pvp true");
        loader.place(owner, "rangeseconomy:bank", new BlockPos(10002, 64, 2));
        // Bank 1000 − 50 − 100 = $850 and wallet 100 are what the checks after the restart expect.
        run(owner, "range withdraw 100");

        // Stopping and starting the server reloads everything from saved data, so each check below
        // reads persisted state.
        loader.stopServer();
        loader.startServer();
        ServerPlayer back = at("settler", 10000, 0);
        EconomyData data = EconomyData.get(loader.server);
        assertEquals("Balance: $850", run(back, "range balance"));
        assertEquals(100, data.wallet(back.getUUID()));
        assertEquals("minecraft:overworld (9995, -6) to (10004, 4)", run(back, "range claims"));
        assertEquals("yard (9999,-1) to (10001,1)", run(back, "range subdivisions"));
        ServerPlayer neighbour = at("neighbour26", 10000, 0);
        assertTrue(loader.breakBlock(neighbour, new BlockPos(10001, 63, 1)));
        // (10003, 3) is outside yard, where the claim grants only doors, so breaking is refused.
        assertFalse(loader.breakBlock(neighbour, new BlockPos(10003, 63, 3)));
        assertTrue(data.canAccess(neighbour.getUUID(), level(), new BlockPos(10003, 64, 3), ClaimPermission.DOORS));
        assertFalse(data.canUseMod(neighbour.getUUID(), level(), new BlockPos(10003, 64, 3), "othermod"));
        assertTrue(data.pvpAllowed(level(), new BlockPos(10100, 64, 0)));
    }
}
