/*
 * Tests the client's payload parsing and claim pricing by handing hand-built text payloads
 * straight to the client receivers and reading back what they expose. A payload is a set of
 * pipe-separated rows joined by newlines, with names in URL-safe Base64 without padding. Editor
 * snapshots go to ClaimEditorClient.accept and map slices go to ClaimMapClient.accept. The Claims
 * screen is driven by rendering it and then clicking its widgets by their labels. Client state is
 * static and shared, so each test sends the snapshot it relies on, and it compares version
 * counters to prove that a rejected payload changed nothing.
 */
package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.neoforged.fml.loading.Loader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the client jobs rest on: snapshot and map parsing, stale slices, and the Claims screen's prices. */
class ClientRulesTest {
    /**
     * The single client instance; saveLabel and press render and click through it.
     */
    static final Minecraft mc = Minecraft.getInstance();
    /**
     * A fixed id, so the expected permission and per-player mod maps can be compared by value.
     */
    static final UUID BOB = UUID.fromString("00000000-0000-0000-0000-0000000000b0");
    /**
     * Every map slice in these tests targets this dimension, and names() reads only this dimension
     * back.
     */
    static final String DIM = "test:dim";

    @BeforeAll
    static void boot() {
        Loader loader = TestHost.boot();
        // Booting once per class means state left by one test is still there in the next.
        loader.player("alice"); // the local client; no ticks run, so only the test's payloads arrive
    }

    /**
     * Encodes text the way the payloads carry names: URL-safe alphabet with the '=' padding
     * dropped, so the four bytes of "Home" become six characters.
     */
    static String b64(String s) { return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    /**
     * Each call is one whole snapshot. The tests expect it to replace the previous snapshot or be
     * rejected as a whole.
     */
    static void editor(String... rows) { ClaimEditorClient.accept(new ClaimEditorSync.Snapshot("minecraft:overworld", String.join("\n", rows))); }

    /**
     * Sends one slice of a map revision. Index is its position and total is the slice count; the
     * revision is shown only once all its slices with that total have arrived.
     */
    static void map(long revision, int index, int total, String... rows) {
        ClaimMapClient.accept(new ClaimMapSync.Chunk(DIM, revision, index, total, String.join("\n", rows)));
    }

    /**
     * Builds a full map row: owner, a 0 subdivision flag, the given x bounds with the other two
     * bounds fixed at 0 and 9, the encoded plot name, and the encoded owner name.
     */
    static String row(String owner, int minX, int maxX, String name) { return owner + "|0|" + minX + "|0|" + maxX + "|9|" + b64(name) + "|" + b64("bob"); }

    /**
     * Plot names for DIM in the client's order; the list stays empty until a revision is complete.
     */
    static List<String> names() { return ClaimMapClient.forDimension(DIM).stream().map(ClaimMapClient.Plot::name).toList(); }

    @Test
    void editorSnapshotParsesItsRowsAndKeepsTheLastGoodOneOnMalformedData() {
        // The plot key that the G, O and A rows repeat in order to attach to the plot that has the
        // same key.
        String home = "C|0|0|9|9|";
        // The F row carries the free-claim flag and the block price; F|0|7 gives no free claim and
        // a price of 7. M rows list mods, P rows plots, G rows plot-wide mod toggles, O rows
        // per-player toggles and A rows permissions.
        editor("F|0|7", "M|farmcraft|" + b64("Farm Craft"),
                "P|" + home + b64("Home") + "|3|1|1",
                "G|" + home + "farmcraft|0", "O|" + home + BOB + "|farmcraft|1", "A|" + home + BOB + "|" + b64("bob") + "|5",
                "G|C|50|50|59|59|farmcraft|1", // no such plot: dropped
                "P|S|1|1|2|2|%%%", // undecodable name shows as "?"; no global/admin/pvp fields
                "P|S|1|1|2", // too short: skipped
                "M|broken");
        assertFalse(ClaimEditorClient.freeClaimAvailable());
        assertEquals(7, ClaimEditorClient.blockPrice());
        assertEquals(List.of(new ClaimEditorClient.InstalledMod("farmcraft", "Farm Craft")), ClaimEditorClient.installedMods());
        List<ClaimEditorClient.Plot> plots = ClaimEditorClient.plots();
        // Only the home plot and the S plot survive; the short P row and the one-field M row are
        // dropped.
        assertEquals(2, plots.size());
        ClaimEditorClient.Plot p = plots.get(0);
        assertEquals("Home", p.name());
        assertTrue(p.admin() && p.pvpEnabled());
        // The trailing 3|1|1 on the home P row gives global flags 3, admin and pvp.
        assertEquals(3, p.globalFlags());
        assertEquals(Map.of("farmcraft", false), p.globalMods());
        assertEquals(Map.of(BOB, Map.of("farmcraft", true)), p.playerMods());
        assertEquals(List.of(new ClaimEditorClient.Permission(BOB, "bob", 5)), p.permissions());
        ClaimEditorClient.Plot sub = plots.get(1);
        assertTrue(sub.subdivision() && sub.name().equals("?") && sub.globalFlags() == 0 && !sub.admin() && !sub.pvpEnabled());

        // Each of the next three snapshots has one bad value: a non-numeric bound, a permission
        // UUID that does not parse, or a non-numeric price. Each is dropped whole, so the free
        // flag of 1 they carry never takes effect.
        long version = ClaimEditorClient.version;
        editor("F|1|5", "P|C|x|0|9|9|" + b64("Bad"));
        editor("F|1|5", "P|" + home + b64("Home"), "A|" + home + "not-a-uuid|" + b64("bob") + "|5");
        editor("F|1|lots");
        assertEquals(version, ClaimEditorClient.version);
        assertEquals(plots, ClaimEditorClient.plots());
        assertFalse(ClaimEditorClient.freeClaimAvailable());
    }

    @Test
    void claimMapAssemblesSlicesIgnoresStaleRevisionsAndRejectsMalformedRows() {
        // A random owner keeps the good rows valid UUIDs, so only the deliberate faults below make
        // a row fail.
        String owner = UUID.randomUUID().toString();
        map(5, 0, 2, row(owner, 0, 9, "A"));
        assertEquals(List.of(), names()); // waits for every slice
        map(5, 1, 2, row(owner, 20, 29, "B"), owner + "|1|1|1|2|2|" + b64("Sub")); // seven fields: owner unknown
        assertEquals(List.of("A", "B", "Sub"), names());
        assertEquals("bob", ClaimMapClient.forDimension(DIM).get(0).ownerName());
        assertEquals("Unknown Player", ClaimMapClient.forDimension(DIM).get(2).ownerName());
        assertTrue(ClaimMapClient.forDimension(DIM).get(2).subdivision());

        // None of the following payloads completes a revision. They are: the applied revision 5,
        // the older 4, a total of 0, an index equal to the total, a dimension of 129 characters, a
        // first slice of 7 that stays pending, a 6 older than that pending revision, and a 7 whose
        // total differs.
        long version = ClaimMapClient.version;
        map(5, 0, 1, row(owner, 0, 9, "Again")); // applied revision
        map(4, 0, 1, row(owner, 0, 9, "Older"));
        map(0, 0, 0, row(owner, 0, 9, "NoSlices"));
        map(9, 2, 2, row(owner, 0, 9, "IndexPastTotal"));
        ClaimMapClient.accept(new ClaimMapSync.Chunk("x".repeat(129), 9, 0, 1, row(owner, 0, 9, "LongDimension")));
        map(7, 0, 2, row(owner, 0, 9, "Newer"));
        map(6, 1, 2, row(owner, 0, 9, "OlderThanPending"));
        map(7, 1, 3, row(owner, 0, 9, "OtherTotal"));
        assertEquals(version, ClaimMapClient.version);
        map(8, 0, 1, row(owner, 0, 9, "Newest")); // a newer revision replaces the unfinished one
        assertEquals(List.of("Newest"), names());
        // Revision 8 is applied, so this slice of the abandoned revision 7 is stale.
        map(7, 1, 2, row(owner, 0, 9, "Late"));
        assertEquals(List.of("Newest"), names());

        // Each bad row is one fault: too few fields, min x above max x, an owner that is not a
        // UUID, a 65-character name, an undecodable name, or a non-numeric coordinate. Sent next
        // to a good row, it makes the whole slice fail.
        for (String bad : new String[] {owner + "|0|0|0|9", row(owner, 9, 0, "Flipped"), row("not-a-uuid", 0, 9, "Id"),
                row(owner, 0, 9, "N".repeat(65)), owner + "|0|0|0|9|9|%%%|" + b64("bob"), owner + "|0|0|z|9|9|" + b64("Z")}) {
            map(9, 0, 1, row(owner, 0, 9, "Good"), bad);
            assertEquals(List.of("Newest"), names(), bad);
        }
        map(9, 0, 1, row(owner, 0, 9, "Good")); // the revision a malformed slice failed is taken when sent whole
        assertEquals(List.of("Good"), names());
    }

    /**
     * Renders first so the screen lays out its widgets, then returns the first label that starts
     * with Buy or Save.
     */
    static String saveLabel() {
        mc.renderScreen(-1, -1);
        for (GuiEventListener child : mc.screen.children())
            if (child instanceof AbstractWidget w && w.getMessage().getString().matches("(Buy|Save).*")) return w.getMessage().getString();
        throw new AssertionError("no save button");
    }

    /**
     * Clicks one pixel inside the widget's top-left corner, which is enough to land on it.
     */
    static void press(String label) {
        mc.renderScreen(-1, -1);
        for (GuiEventListener child : mc.screen.children())
            if (child instanceof AbstractWidget w && w.getMessage().getString().equals(label)) {
                mc.click(w.getX() + 1, w.getY() + 1);
                return;
            }
        throw new AssertionError(label);
    }

    @Test
    void claimsScreenPricesNewClaimsResizesAndTheFreeFirstClaim() {
        // The player stands at (0, 0): a new draft is x -5..4, z -5..4, exactly the 100 free blocks.
        editor("F|1|5");
        mc.setScreen(new ClaimManagementScreen(null));
        press("New Claim");
        // A plain "Buy" means the 100-block draft is fully covered by the free first claim.
        assertEquals("Buy", saveLabel());
        press("N +");
        assertEquals("Buy $50", saveLabel()); // 110 blocks, 100 free
        editor("F|0|5");
        // With the free claim gone, all 110 blocks at $5 are charged: $550.
        assertEquals("Buy $550", saveLabel());

        editor("F|0|5", "P|C|0|0|9|9|" + b64("Home"));
        mc.setScreen(new ClaimManagementScreen(null));
        assertEquals("Save", saveLabel());
        press("E +");
        press("E +");
        // Twenty new blocks at the snapshot's price of $5 cost the $100 shown.
        assertEquals("Save $100", saveLabel()); // 12x10 over a saved 10x10: 20 new blocks
        press("W -");
        // W - moves the west edge to x = 1. The claim is then x 1..11: 110 blocks, 90 of them
        // saved, so 20 are still charged.
        assertEquals("Save $100", saveLabel()); // 11x10 of which 9x10 saved
        // Reset returns the draft to the saved 10x10, so S - is measured against the saved claim.
        press("Reset");
        press("S -");
        assertEquals("Save", saveLabel()); // shrinking is free

        // The trailing 0|1|0 is global flags 0, admin set and pvp off.
        editor("F|0|5", "P|C|0|0|9|9|" + b64("Arena") + "|0|1|0");
        mc.setScreen(new ClaimManagementScreen(null));
        press("E +");
        assertEquals("Save (free)", saveLabel()); // admin claims are free
    }
}
