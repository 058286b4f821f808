/*
 * Runs the claim rules against a server booted once for the class. The tests cover which
 * permission bit an interaction, placement or break calls for, and the order in which canAccess
 * weighs admin claims, subdivisions, player overrides, Everyone and trust. They also cover the $5
 * a block charged past the free hundred blocks of a player's first claim, the refusals for
 * overlap, bad size and settlement land, how deep protection reaches, and how old permission bits
 * migrate on load. All tests share one world and one EconomyData, so each keeps to its own area (z
 * 500, x 1000, 2000, 3000, 4000, 5000) to stay clear of the others' claims.
 */
package com.zalletec.rangeseconomy;

import static com.zalletec.rangeseconomy.ClaimPermission.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangessettlements.SettlementClaimCompatibility;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.*;
import net.neoforged.fml.loading.Loader;
import org.junit.jupiter.api.*;

/** The rules the claim jobs rest on (issue 4): action kinds, access precedence, prices, refusals, depth, old saves. */
class ClaimRulesTest {
    /**
     * Shared by every test; its server backs data() and level(), and the legacy test stops and
     * restarts that server through it.
     */
    static Loader loader;

    @BeforeAll
    static void boot() { loader = TestHost.boot("rangessettlements"); }

    /**
     * Looked up again on every call rather than kept in a field, so after the restart in the
     * legacy test the lookup is made against the loader's server as it then stands.
     */
    static EconomyData data() { return EconomyData.get(loader.server); }
    static ServerLevel level() { return loader.server.overworld(); }
    static BlockPos p(int x, int y, int z) { return new BlockPos(x, y, z); }

    /**
     * Sets the block in the world at (x, 64, 500) before asking, since interaction receives the
     * level and position as well as the state. Callers pass a distinct x per case, so no case
     * reads another's block. Flag 3 is the usual block update plus notice to clients.
     */
    static int kind(int x, Block block) {
        BlockPos pos = p(x, 64, 500);
        level().setBlock(pos, block.defaultBlockState(), 3);
        return ClaimActionRules.interaction(level(), pos, block.defaultBlockState());
    }

    /**
     * Registers a plain test block under the given id and returns it, so id-based checks see a
     * modded namespace and path.
     */
    static Block block(String id, Block block) { return BuiltInRegistries.BLOCK.register(ResourceLocation.parse(id), block); }

    @Test
    void interactionKindsAreCheckedInOrderAndCropsUseTheirOwnBits() {
        // The test blocks pin the order of the checks. ore_crusher, a plain block, counts as
        // MACHINES, but crusher_bin, marked as a container of nine, counts as CONTAINERS.
        // sign_post has a block entity and nothing else, so it falls through to INTERACT, and
        // stone asks for no bit at all.
        Block crusher = block("testmod:ore_crusher", new Block(BlockBehaviour.Properties.of()));
        Block crusherBin = block("testmod:crusher_bin", new Block(BlockBehaviour.Properties.of().container(9)));
        Block post = block("testmod:sign_post", new Block(BlockBehaviour.Properties.of()) {
            @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlockEntity(pos, state); }
        });
        Block tomato = block("testmod:tomato_crop", new Block(BlockBehaviour.Properties.of()));
        // In the order of the checks: a workstation wins over the "_table" furniture name and over its container,
        // a container over the machine names.
        Object[][] kinds = {{Blocks.OAK_TRAPDOOR, TRAPDOORS}, {Blocks.OAK_DOOR, DOORS}, {Blocks.STONE_BUTTON, BUTTONS},
                {Blocks.LEVER, LEVERS}, {Blocks.STONE_PRESSURE_PLATE, PRESSURE_PLATES}, {Blocks.CRAFTING_TABLE, CRAFTING},
                {Blocks.FURNACE, CRAFTING}, {Blocks.RED_BED, FURNITURE}, {block("testmod:walnut_table", new Block(BlockBehaviour.Properties.of())), FURNITURE},
                {BuiltInRegistries.BLOCK.get(ResourceLocation.parse("minecraft:nether_wart")), HARVEST}, {tomato, HARVEST},
                {Blocks.CHEST, CONTAINERS}, {crusherBin, CONTAINERS}, {crusher, MACHINES}, {post, INTERACT}, {Blocks.STONE, 0}};
        // The row index doubles as the x column, and the failure message names the block of the
        // failing row.
        for (int i = 0; i < kinds.length; i++) assertEquals(kinds[i][1], kind(i, (Block) kinds[i][0]), kinds[i][0].toString());
        // Crops have their own bits on the other two paths as well: placing one needs PLANT and
        // breaking wheat needs HARVEST, where stone needs BUILD and BREAK.
        assertEquals(PLANT, ClaimActionRules.placement(tomato.defaultBlockState()));
        assertEquals(HARVEST, ClaimActionRules.breaking(Blocks.WHEAT.defaultBlockState()));
        assertEquals(BUILD, ClaimActionRules.placement(Blocks.STONE.defaultBlockState()));
        assertEquals(BREAK, ClaimActionRules.breaking(Blocks.STONE.defaultBlockState()));
    }

    @Test
    void canAccessPutsOwnerAdminSubdivisionOverrideAndTrustInOrder() {
        EconomyData d = data();
        UUID owner = UUID.randomUUID(), guest = UUID.randomUUID(), other = UUID.randomUUID();
        String dim = "minecraft:overworld";
        BlockPos c = p(1000, 64, 0), inSub = p(1001, 64, 1);
        d.claim(owner, level(), c);
        assertTrue(d.canAccess(owner, level(), c, MASK));
        assertTrue(d.canAccess(guest, level(), p(1100, 64, 0), MASK), "unclaimed land is open");
        // Sets Everyone on the claim's whole rectangle: the claim bought at (1000, 0) spans x
        // 995..1004 and z -5..4.
        d.setPlotGlobalPermissions(owner, dim, false, 995, -5, 1004, 4, BUILD | BREAK);
        assertTrue(d.canAccess(guest, level(), c, BUILD));
        // guest now has an override with BREAK alone, and it wins over Everyone's BUILD instead of
        // adding to it.
        d.setClaimPermissions(owner, dim, c, guest, BREAK);
        assertFalse(d.canAccess(guest, level(), c, BUILD), "a player override replaces Everyone");
        // Everyone is cleared, so the trust checks below rest on trust and overrides alone.
        d.setPlotGlobalPermissions(owner, dim, false, 995, -5, 1004, 4, 0);
        d.trust(owner, other);
        assertTrue(d.canAccess(other, level(), c, BUILD));
        assertFalse(d.canAccess(other, level(), c, BREAK), "trust gives build alone");
        // An override for a trusted player replaces the trust, and the trust stays gone when that
        // override is later set to zero.
        d.setClaimPermissions(owner, dim, c, other, DOORS);
        assertFalse(d.canAccess(other, level(), c, BUILD), "an override replaces the trust");
        d.setClaimPermissions(owner, dim, c, other, 0);
        assertFalse(d.canAccess(other, level(), c, BUILD), "setting an override dropped the trust");
        // Creates a subdivision at inSub, (1001, 1). The Everyone call after it addresses the
        // subdivision by the one-block rectangle 1001..1001 with the subdivision flag set.
        d.subdivide(owner, dim, inSub, "yard", 0, 0, 0, 0);
        d.setPlotGlobalPermissions(owner, dim, true, 1001, 1, 1001, 1, BUILD);
        assertTrue(d.canAccess(guest, level(), inSub, BUILD), "the subdivision's Everyone over the claim's override");
        assertFalse(d.canAccess(guest, level(), inSub, BREAK));
        // guest's override inside the subdivision, BREAK alone, then replaces the subdivision's
        // Everyone, just as the claim-level override did.
        d.subdivisionPermission(owner, dim, inSub, guest, BREAK);
        assertFalse(d.canAccess(guest, level(), inSub, BUILD));
        // other still holds a zero override on the claim, yet gets BUILD here from the
        // subdivision's Everyone.
        assertTrue(d.canAccess(other, level(), inSub, BUILD), "a claim override does not reach into a subdivision");

        // Creates an admin claim at (1200, 0). plain, who is not an operator, is refused BREAK,
        // while op passes until leaving.
        d.createAdminClaim(level(), p(1200, 64, 0), "Hall");
        ServerPlayer op = loader.player("rulesop"), plain = loader.player("rulesplain");
        loader.op(op);
        assertTrue(d.canAccess(op.getUUID(), level(), p(1200, 64, 0), BREAK));
        assertFalse(d.canAccess(plain.getUUID(), level(), p(1200, 64, 0), BREAK));
        loader.leave(op);
        assertFalse(d.canAccess(op.getUUID(), level(), p(1200, 64, 0), BREAK), "an operator counts only online");
    }

    @Test
    void purchasesAndResizesPayFiveABlockBeyondTheFreeHundred() {
        EconomyData d = data();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // A 12 by 12 rectangle is 144 blocks. The first 100 are free, so 44 are paid at $5 each,
        // which is $220.
        assertEquals("Claim created: Big; 144 blocks; paid $220", d.createClaimRect(a, level(), "Big", 2000, 0, 2011, 11));
        // The second claim gets no free blocks: its 100 blocks cost the full $500.
        assertEquals("Claim confirmed: (2095, -5) to (2104, 4); 100 new blocks; paid $500", d.claim(a, level(), p(2100, 64, 0)));
        // Four zero expansions buy nothing and are reported as such rather than charged.
        assertEquals("No changes to purchase.", d.purchase(a, level(), p(2100, 64, 0), 0, 0, 0, 0));
        // Shifting east by two adds columns 2105 and 2106. That is 2 columns by 10 rows, 20 blocks
        // at $5, so $100; the dropped columns 2095 and 2096 bring no refund.
        assertEquals("Claim resized; 20 new blocks; paid $100", d.resizeClaimRect(a, level(), 2095, -5, 2104, 4, 2097, -5, 2106, 4));
        // Moving the west edge inward only shrinks the claim: nothing new is bought and nothing is
        // paid.
        assertEquals("Claim resized; 0 new blocks; paid $0", d.resizeClaimRect(a, level(), 2097, -5, 2106, 4, 2098, -5, 2106, 4));
        // The starting bank is $1000, as the preview at the end reports, so $180 remains.
        assertEquals(1000 - 220 - 500 - 100, d.balance(a));
        // Pushing the south edge from z 4 to 24 adds 20 rows of 9 columns, 180 blocks at $5, which
        // is $900. That is more than the $180 left, and the message states the cost.
        assertEquals("Not enough bank money. Expansion costs $900", d.resizeClaimRect(a, level(), 2098, -5, 2106, 4, 2098, -5, 2106, 24));
        d.subdivide(a, "minecraft:overworld", p(2100, 64, 0), "well", 0, 0, 0, 0);
        // The subdivision at x 2100 blocks any resize whose west edge would move past it to 2101.
        assertEquals("Resize would exclude subdivision well.", d.resizeClaimRect(a, level(), 2098, -5, 2106, 4, 2101, -5, 2106, 4));
        d.claim(b, level(), p(2300, 64, 0));
        // Deleting the claim does not give the free blocks back: a fresh preview for b still
        // prices all 100 blocks.
        d.deleteClaim(b, "minecraft:overworld", p(2300, 64, 0));
        assertEquals("Claim preview: (2295, -5) to (2304, 4); 100 new blocks; cost $500; bank $1000", d.previewPurchase(b, level(), p(2300, 64, 0), 0, 0, 0, 0), "the free claim is used once");
    }

    @Test
    void claimsAreRefusedOnOverlapBadGeometryAndSettlementLand() {
        EconomyData d = data();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        d.claim(a, level(), p(3000, 64, 0));
        // b's claim at 3010 spans 3005..3014 and only shares an edge with a's 2995..3004, which
        // does not count as an overlap.
        assertTrue(d.claim(b, level(), p(3010, 64, 0)).startsWith("Claim confirmed"), "a claim right next to another is fine");
        // A single block at (3004, 4), a's corner, is enough to overlap.
        assertEquals("Cannot buy: land overlaps another claim.", d.createClaimRect(b, level(), "x", 3004, 4, 3004, 4));
        // A rectangle is invalid when its min corner lies past its max, or when it is too large,
        // as with 1001 by 1001 here.
        assertEquals("Invalid claim size.", d.createClaimRect(b, level(), "x", 3050, 0, 3040, 0));
        assertEquals("Invalid claim size.", d.createClaimRect(b, level(), "x", 3100, 0, 4100, 1000));
        // a may not grow east onto column 3005, which already belongs to b.
        assertEquals("Cannot resize: land overlaps another claim.", d.resizeClaimRect(a, level(), 2995, -5, 3004, 4, 2995, -5, 3005, 4));
        // b passes a's rectangle as the old one. b owns no claim there, so the editor is told to
        // reload rather than told of an overlap.
        assertEquals("Claim changed or no longer exists; reopen the claim editor.", d.resizeClaimRect(b, level(), 2995, -5, 3004, 4, 2995, -5, 3005, 4));
        SettlementClaimCompatibility.addSettlementArea(level(), 3200, 0, 3210, 10);
        // Settlement bounds count inclusively: a rectangle ending at x 3200 touches the area that
        // starts at 3200 and is refused.
        assertEquals("Cannot buy: land overlaps a settlement claim.", d.createClaimRect(b, level(), "x", 3190, 0, 3200, 0));
        // Admin claims and test claims, each made around a position, are refused the same way,
        // each with its own message.
        assertEquals("Admin claim overlaps a settlement claim.", d.createAdminClaim(level(), p(3205, 64, 5), "x"));
        assertEquals("Test claim overlaps a settlement claim.", d.createPhysicalTestClaim(b, level(), p(3197, 64, 0)));
    }

    @Test
    void protectionReachesTenBelowTheTerrainCapturedWhenBought() {
        EconomyData d = data();
        UUID a = UUID.randomUUID();
        // A stone pillar up to y 80 is built at (4001, 1) before the purchase, so its column is
        // captured with a top of 80.
        for (int y = 64; y <= 80; y++) level().setBlock(p(4001, y, 1), Blocks.STONE.defaultBlockState(), 3);
        d.claim(a, level(), p(4000, 64, 0));
        // The untouched column's cutoff is y 53 and the pillar's is y 70: each is ten below the
        // height captured for that column.
        assertTrue(d.isProtected(level(), p(4000, 53, 0)));
        assertFalse(d.isProtected(level(), p(4000, 52, 0)));
        assertTrue(d.isProtected(level(), p(4001, 70, 1)));
        assertFalse(d.isProtected(level(), p(4001, 69, 1)));
        // Below the cutoff canAccess lets anyone, here a random player, break blocks.
        assertTrue(d.canAccess(UUID.randomUUID(), level(), p(4001, 69, 1), BREAK), "below the cutoff anyone may dig");
        // Pillars to y 90 are built after the purchase: (4002, 2) lies inside the claim and (4005,
        // 0) just east of it.
        for (int y = 64; y <= 90; y++) level().setBlock(p(4002, y, 2), Blocks.STONE.defaultBlockState(), 3);
        for (int y = 64; y <= 90; y++) level().setBlock(p(4005, y, 0), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(d.isProtected(level(), p(4002, 60, 2)), "building after the purchase does not raise the cutoff");
        // The third expansion argument extends the claim east by one. This takes in column 4005
        // and measures it now, at its height of 90.
        d.purchase(a, level(), p(4000, 64, 0), 0, 0, 1, 0);
        assertTrue(d.isProtected(level(), p(4002, 60, 2)), "a resize keeps the old columns' heights");
        // Column 4005's cutoff is 90 - 10 = 80, so y 79 lies below it.
        assertFalse(d.isProtected(level(), p(4005, 79, 0)), "new columns are measured when bought");
    }

    @Test
    void legacyFlagsMigrateToTheSpecificSetAndOldSavesLoadMigrated() throws Exception {
        // Legacy bits expand into the specific ones: REDSTONE brings SWITCHES, MOUNTS brings
        // BOATS_MINECARTS, and BREAK brings HARVEST.
        assertEquals(855049, ClaimPermission.migrateLegacy(BUILD | INTERACT));
        assertEquals(REDSTONE | SWITCHES, ClaimPermission.migrateLegacy(REDSTONE));
        assertEquals(MOUNTS | BOATS_MINECARTS, ClaimPermission.migrateLegacy(MOUNTS));
        assertEquals(BREAK | HARVEST, ClaimPermission.migrateLegacy(BREAK));
        // Bits that exist only in the specific set have no legacy meaning, so they migrate to 0.
        assertEquals(0, ClaimPermission.migrateLegacy(BUTTONS | DOORS));
        UUID owner = UUID.randomUUID(), guest = UUID.randomUUID();
        data().claim(owner, level(), p(5000, 64, 0));
        // Saved with the current bits: guest's override is INTERACT alone, and Everyone is
        // REDSTONE alone.
        data().setClaimPermissions(owner, "minecraft:overworld", p(5000, 64, 0), guest, INTERACT);
        data().setPlotGlobalPermissions(owner, "minecraft:overworld", false, 4995, -5, 5004, 4, REDSTONE);
        loader.stopServer();
        Path file = TestHost.world(loader).resolve("data/ranges_economy.dat");
        CompoundTag root = NbtIo.readCompressed(file);
        // Removing permissionVersion from the saved data makes the next load treat the stored bits
        // as legacy and migrate them.
        root.getCompound("data").remove("permissionVersion");
        NbtIo.writeCompressed(root, file);
        loader.startServer();
        // After the reload, guest's migrated INTERACT covers DOORS but not LEVERS. A stranger gets
        // LEVERS through Everyone's migrated REDSTONE, while guest's override still replaces
        // Everyone.
        assertTrue(data().canAccess(guest, level(), p(5000, 64, 0), DOORS));
        assertFalse(data().canAccess(guest, level(), p(5000, 64, 0), LEVERS));
        assertTrue(data().canAccess(UUID.randomUUID(), level(), p(5000, 64, 0), LEVERS));
    }
}
