/*
 * Drives the mod's client screens through the local client as a player would, pressing widgets by
 * their labels, typing into boxes and reading what each frame drew. Every command the client sends
 * is recorded in sent, so most steps check last() against an exact command line and then check the
 * screen or client state that command produced. The tests run in their @Order and build on one
 * another: alice and the Base claim created in the second test carry into later ones. Many steps
 * tick the server 20 times so the snapshot it sends each second has reached the client first.
 */
package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import com.mojang.blaze3d.vertex.PoseStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The client jobs (J17-J21, the client side of J11/J12, J23's screen) through the local client as a player uses it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {
    static Loader loader;
    /**
     * Rebound in the logout test, when alice rejoins as a new player object.
     */
    static ServerPlayer alice;
    static final Minecraft mc = Minecraft.getInstance();
    /**
     * Every command line the client sends, in order; the hook installed in boot fills it.
     */
    static final List<String> sent = new ArrayList<>();

    @BeforeAll
    static void boot() {
        loader = TestHost.boot("farmcraft");
        // A block-mod namespace for the mod rules list, registered before the first editor snapshot.
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("farmcraft", "press"), new Item());
        alice = loader.player("alice");
        // The existing hook is wrapped rather than replaced: each line is recorded and then still
        // handed on, so the server acts on every command the screens send.
        Consumer<String> server = ClientPacketListener.commandHook;
        ClientPacketListener.commandHook = line -> { sent.add(line); server.accept(line); };
    }

    /**
     * Renders the current screen with the mouse at (mx, my) and returns the text drawn. render()
     * uses (-1, -1), a point outside the screen, so nothing lies under the mouse.
     */
    static String render(int mx, int my) { return mc.renderScreen(mx, my).drawnText(); }
    static String render() { return render(-1, -1); }
    static String last() { return sent.get(sent.size() - 1); }

    /**
     * Finds only visible widgets whose label matches exactly, so a hidden widget with the same
     * label is skipped. The failure message carries the screen's rendered text.
     */
    static AbstractWidget widget(String label) {
        for (GuiEventListener child : mc.screen.children())
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label)) return w;
        throw new AssertionError("no widget " + label + " on " + mc.screen + ": " + render());
    }

    /** Clicks the middle of the button (or box) with that label, as a player would. */
    static void press(String label) {
        // A frame is drawn before each lookup. An inactive widget fails the test instead of taking
        // a click that would do nothing. A 100 by 20 widget at (10, 40) is clicked at (60, 50).
        render();
        AbstractWidget w = widget(label);
        assertTrue(w.active, label + " inactive");
        mc.click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    static void type(String box, String text) {
        // Focuses the box by clicking it, then moves to the end and deletes once per character
        // held, so the old text goes entirely before the new text is typed; "Home" takes four
        // backspaces.
        press(box);
        EditBox edit = (EditBox) widget(box);
        mc.keyPress(EditBox.KEY_END);
        for (int i = edit.getValue().length(); i > 0; i--) mc.keyPress(EditBox.KEY_BACKSPACE);
        mc.typeText(text);
    }

    static GuiGraphics.DrawnString drawn(String text) {
        // Matches exactly and keeps the last of the frame's matches, which is the one drawn after
        // any earlier string with the same text.
        return mc.lastFrame().strings.stream().filter(s -> s.text().equals(text)).reduce((a, b) -> b).orElseThrow(() -> new AssertionError(text));
    }

    static Screen inventory() {
        // Opens a new inventory screen each time; callers keep it to check that Back or Escape
        // returns to this same instance.
        mc.setScreen(new InventoryScreen(mc.player));
        return mc.screen;
    }

    static void moveTo(ServerPlayer p, double x, double z) {
        // y stays at 64. The 20 ticks give the server a full second to see the move and send the
        // snapshots that follow it.
        p.setPos(x, 64, z);
        loader.tick(20);
    }

    @Test @Order(1)
    void inventoryStripAndItsThreeButtons() {
        // A bank block within reach lets the withdraw command move $250 into the carried wallet,
        // which the strip then shows against the $10000 figure.
        loader.place(alice, "rangeseconomy:bank", new BlockPos(3, 64, 3));
        TestHost.run(loader, alice, "range withdraw 250");
        loader.tick(20);
        Screen inventory = inventory();
        assertTrue(render().contains("Carried money: $250 / $10000"));
        press("Claims");
        assertInstanceOf(ClaimManagementScreen.class, mc.screen);
        // Escape from the claims screen, and Back from the other two screens, each return to the
        // same inventory instance.
        mc.keyPress(Screen.KEY_ESCAPE);
        assertSame(inventory, mc.screen);
        press("Trade");
        assertInstanceOf(TradeInviteScreen.class, mc.screen);
        press("Back");
        assertSame(inventory, mc.screen);
        press("Land Atlas");
        assertInstanceOf(ClaimAtlasScreen.class, mc.screen);
        press("Back");
        assertSame(inventory, mc.screen);
    }

    @Test @Order(2)
    void claimsScreenBuysResizesRenamesSubdividesAndDeletes() {
        // The new claim is drafted around the player's block, (200, 200).
        moveTo(alice, 200.5, 200.5);
        inventory();
        press("Claims");
        render();
        // The map is drawn from the client level: the flat world's grass.
        assertEquals(0xFF000000 | MapColor.GRASS.calculateRGBColor(MapColor.Brightness.NORMAL),
                mc.lastFrame().image().getRGB(2 * 20, 2 * 60));
        press("New Claim");
        // A first claim's draft at its default size costs nothing.
        assertTrue(render().contains("EXTEND COST: $0"));
        // The draft's name box, not the button just clicked, takes what is typed next.
        mc.typeText("Home");
        assertEquals("Home", ((EditBox) widget("Claim name")).getValue());
        // N + moves the north edge out by one, so the default 195..204 square becomes z 194..204.
        // That is 110 blocks, 10 over the free hundred at $5, so buying costs $50.
        press("N +");
        type("Claim name", "Home");
        press("Buy $50");
        // The command carries the encoded name, then minX, minZ, maxX and maxZ.
        assertEquals("range editor claimcreate SG9tZQ 195 194 204 204", last());
        assertTrue(render().contains("Claim: Home \u25BC"));
        // Once the only claim is deleted, New Claim opens a draft; the old name is not bought again.
        press("Delete");
        press("CONFIRM DELETE");
        // The 20 ticks let the server's next snapshot drop the deleted claim before New Claim is
        // pressed.
        loader.tick(20);
        press("New Claim");
        // Pressing New Claim sends nothing, so the last command is still the delete.
        assertEquals("range editor claimdelete 195 194 204 204", last());
        press("N +");
        type("Claim name", "Home");
        press("Create Claim");
        assertEquals("range editor claimcreate SG9tZQ 195 194 204 204", last());

        // E + moves the east edge to 205. That adds 11 blocks, column 205 over z 194..204, which
        // at $5 is $55. The resize command sends the old rectangle, then the new one.
        press("E +");
        press("Save $55");
        assertEquals("range editor claimresize 195 194 204 204 195 194 205 204", last());
        type("Claim name", "Base");
        // The server resends the editor snapshot every second; a name being typed survives it.
        loader.tick(20);
        press("Save");
        // The rename names the claim by its rectangle after the resize, followed by the encoded
        // new name.
        assertEquals("range editor claimrename 195 194 205 204 QmFzZQ", last());
        assertTrue(render().contains("Claim: Base \u25BC"));

        // A subdivision's default is the 5 by 5 square 198..202 around the player.
        press("Subdivide");
        type("Claim name", "Shed");
        press("Create Subclaim");
        assertEquals("range editor subcreate U2hlZA 198 198 202 202", last());
        assertTrue(render().contains("Sub: Shed \u25BC"));
        press("Delete");
        press("CONFIRM DELETE");
        assertEquals("range editor subdelete 198 198 202 202", last());
        // After the delete, the client's plot list holds Base alone, with no subdivision.
        assertTrue(ClaimEditorClient.plots().stream().noneMatch(Plot -> Plot.subdivision()));
        assertEquals(1, ClaimEditorClient.plots().size());
        assertEquals("Base", ClaimEditorClient.plots().get(0).name());
    }

    @Test @Order(3)
    void claimsScreenEveryoneAndPlayerPermissionsAndModRules() {
        ServerPlayer bob = loader.player("bob");
        bob.setPos(202, 64, 202);
        inventory();
        press("Claims");
        // The name box starts with the selected claim's name.
        assertEquals("Base", ((EditBox) widget("Claim name")).getValue());
        String claim = "claim 195 194 205 204 ";
        // 203 is the first row's y. Rows are 17 pixels apart, as the 15 rows from 198 to 453 show,
        // so rowY + 17 is the second row.
        int rowY = 43 + 137 + 18 + 5, rowX = 700;
        mc.click(rowX, rowY);
        // Clicking the first row gives Everyone the first bit; the command names the plot as
        // "claim" followed by its rectangle.
        assertEquals("range editor globalpermission " + claim + ClaimPermission.BITS[0], last());
        assertTrue(render().contains("\u2713"));
        // 15 rows are drawn (198..453); the list's last 4 pixels hold no row and take no click.
        sent.clear();
        mc.click(rowX, 455);
        assertTrue(sent.isEmpty(), sent::toString);

        type("Player name", "bob");
        press("Add Player");
        // The override's bits follow bob's name. The mask sent by the next click shows the
        // override began with BITS[0].
        assertTrue(last().startsWith("range editor permissionoverride " + claim + "bob "));
        assertTrue(render().contains("PLAYER: bob"));
        mc.click(rowX, rowY + 17);
        assertEquals("range editor permissionoverride " + claim + "bob " + (ClaimPermission.BITS[0] | ClaimPermission.BITS[1]), last());
        // Dropdown entries are drawn as text, so they are clicked a little inside their drawn
        // origin.
        press("bob \u25BC");
        render();
        GuiGraphics.DrawnString everyone = drawn("Everyone / Default");
        mc.click(everyone.x() + 5, everyone.y() + 2);
        assertTrue(render().contains("EVERYONE - DEFAULT PERMISSIONS"));
        press("Everyone (default) \u25BC");
        render();
        mc.click(drawn("bob").x() + 5, drawn("bob").y() + 2);
        // Removing the override brings the selector back to Everyone and leaves the client's plot
        // with no player permissions.
        press("Remove Override");
        assertEquals("range editor permissionremove " + claim + "bob", last());
        assertTrue(render().contains("Everyone (default) \u25BC"));
        assertTrue(ClaimEditorClient.plots().get(0).permissions().isEmpty());

        // In the Activities view the first row is the farmcraft rule. Clicking it sets Everyone's
        // rule to 0, which the client's plot then holds as false.
        press("Permissions: Activities \u25BC");
        assertTrue(render().contains("farmcraft (farmcraft)"));
        mc.click(rowX, rowY);
        assertEquals("range editor modpermission " + claim + "everyone farmcraft 0", last());
        assertEquals(false, ClaimEditorClient.plots().get(0).globalMods().get("farmcraft"));
    }

    @Test @Order(4)
    void claimsScreenAdminPvpAndBoundariesToggle() {
        // alice is made an operator before the admin claim command and the Admin PvP control are
        // used.
        loader.op(alice);
        moveTo(alice, 400.5, 400.5);
        assertTrue(TestHost.run(loader, alice, "range adminclaim create Arena").length() > 0);
        inventory();
        press("Claims");
        render();
        // The claim dropdown is opened through its current label, and Arena is picked from the
        // drawn list.
        press(widget("Claim: Base \u25BC").getMessage().getString());
        render();
        GuiGraphics.DrawnString arena = drawn("Claim: Arena");
        mc.click(arena.x() + 5, arena.y() + 2);
        press("Admin PvP: OFF");
        // Turning PvP on sends the claim's rectangle and true, and the button then reads ON.
        assertTrue(last().startsWith("range editor claimpvp ") && last().endsWith(" true"), last());
        render();
        assertTrue(widget("Admin PvP: ON").visible);

        // The boundaries button flips ClaimBoundaryRenderer.enabled, and its label changes with
        // it.
        press("Show boundaries");
        assertTrue(ClaimBoundaryRenderer.enabled);
        render();
        press("Hide boundaries");
        assertFalse(ClaimBoundaryRenderer.enabled);
    }

    @Test @Order(5)
    void landAtlasMapTooltipPanZoomPositionFitAndBack() {
        // Back at (200.5, 200.5), so the map's centre falls inside Base.
        moveTo(alice, 200.5, 200.5);
        Screen inventory = inventory();
        press("Land Atlas");
        // The map centre (480, 268) is the player, inside Base.
        String text = render(480, 268);
        // The two plots are Base and the Arena admin claim; the Shed subdivision was deleted
        // earlier.
        assertTrue(text.contains("Dimension: minecraft:overworld  |  2 plots  |  2.00 blocks/pixel"), text);
        assertTrue(text.contains("Claim: Base | Owner: alice | X: 195..205 Z: 194..204"), text);
        // One scroll notch in zooms from 2.00 to 1.60 blocks per pixel, and + then goes to 1.07,
        // about two thirds of that.
        mc.mouseScroll(480, 268, 1);
        assertTrue(render().contains("1.60 blocks/pixel"));
        press("+");
        assertTrue(render().contains("1.07 blocks/pixel"));
        // After -, a 200-pixel drag to the east pans Base away from the centre, and My position
        // brings it back.
        press("-");
        mc.mousePress(480, 268, 0);
        mc.mouseDrag(480, 268, 0, 200, 0);
        mc.mouseRelease(680, 268, 0);
        assertFalse(render(480, 268).contains("Claim: Base"));
        press("My position");
        assertTrue(render(480, 268).contains("Claim: Base"));
        press("Fit claims");
        // The bounding box of both claims plus 32 blocks, over the 928x467 map.
        var plots = ClaimMapClient.forDimension("minecraft:overworld");
        // maxX + 1 and maxZ + 1 turn the last block into its far edge; Base's 195..205 spans 11
        // blocks, from 195 to 206.
        int minX = plots.stream().mapToInt(p -> p.minX()).min().orElseThrow(), maxX = plots.stream().mapToInt(p -> p.maxX() + 1).max().orElseThrow();
        int minZ = plots.stream().mapToInt(p -> p.minZ()).min().orElseThrow(), maxZ = plots.stream().mapToInt(p -> p.maxZ() + 1).max().orElseThrow();
        // Locale.ROOT keeps a point as the decimal separator, matching the screen's text.
        String fitted = String.format(java.util.Locale.ROOT, "%.2f blocks/pixel", Math.max((maxX - minX + 32) / 928.0, (maxZ - minZ + 32) / 467.0));
        assertTrue(render().contains(fitted), fitted);
        press("Back");
        assertSame(inventory, mc.screen);
    }

    @Test @Order(6)
    void boundaryBoxesAfterParticlesAndParticlesEveryEighthTick() {
        // Shed is recreated directly through the command, one block wider than before, 198..203.
        TestHost.run(loader, alice, "range editor subcreate U2hlZA 198 198 203 202");
        ClaimBoundaryRenderer.setEnabled(true);
        inventory();
        press("Claims"); // selects Base: the editor preview
        render();
        // Boxes are collected from one level render, and their colours tell the claim, the
        // subdivision and the editor preview apart.
        LevelRenderer.DRAWN_BOXES.clear();
        mc.renderLevel(0f);
        List<LevelRenderer.DrawnBox> boxes = List.copyOf(LevelRenderer.DRAWN_BOXES);
        assertTrue(boxes.stream().anyMatch(b -> b.red() == 0.13f && b.green() == 1f), "claim");
        assertTrue(boxes.stream().anyMatch(b -> b.red() == 0.05f && b.blue() == 1f), "subdivision");
        assertTrue(boxes.stream().anyMatch(b -> b.red() == 1f && b.green() == 0.77f), "preview");
        // Camera-relative: the claim's west edge (x 195) is 5.5 blocks west of the player's eyes.
        assertTrue(boxes.stream().anyMatch(b -> Math.abs(b.box().minX - (195 - 0.14 - 200.5)) < 1e-6));
        // The east edge lies at x 206 (blocks 195..205): no box reaches past its rails and posts.
        assertTrue(boxes.stream().allMatch(b -> b.box().maxX <= 206 + 0.16 - 200.5 + 1e-6));
        // Posting the AFTER_SKY stage draws nothing, so the boxes are drawn at another stage.
        LevelRenderer.DRAWN_BOXES.clear();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, new PoseStack(), mc.getCamera(), 0f));
        assertTrue(LevelRenderer.DRAWN_BOXES.isEmpty());

        List<Level.Particle> particles = mc.level.particles;
        particles.clear();
        // Nothing appears during the first seven ticks and particles come on the eighth, which
        // pins the period at eight ticks.
        for (int i = 0; i < 7; i++) mc.tick();
        assertTrue(particles.isEmpty());
        mc.tick();
        assertTrue(particles.stream().anyMatch(p -> p.type() == ParticleTypes.HAPPY_VILLAGER));
        assertTrue(particles.stream().anyMatch(p -> p.type() == ParticleTypes.SOUL_FIRE_FLAME));
        // The subdivision's blocks 198..203: its edge particles stop at x 202.5, short of its east edge (x 204).
        assertEquals(202.5, particles.stream().filter(p -> p.type() == ParticleTypes.SOUL_FIRE_FLAME && p.x() % 1 == 0.5).mapToDouble(p -> p.x()).max().orElseThrow());
        assertTrue(particles.stream().anyMatch(p -> p.type() == ParticleTypes.ELECTRIC_SPARK));

        // With boundaries hidden, neither a render nor two full eight-tick periods produce
        // anything.
        press("Hide boundaries");
        particles.clear();
        LevelRenderer.DRAWN_BOXES.clear();
        mc.renderLevel(0f);
        for (int i = 0; i < 16; i++) mc.tick();
        assertTrue(LevelRenderer.DRAWN_BOXES.isEmpty());
        assertTrue(particles.isEmpty());
        // Escape closes the editor and ends its preview.
        mc.keyPress(Screen.KEY_ESCAPE);
        assertFalse(ClaimManagementScreen.previewActive);
    }

    @Test @Order(7)
    void bankMarketShopPriceListAndTradeInviteScreens() {
        // Back at the origin, within reach of the bank placed at (3, 64, 3) in the first test.
        moveTo(alice, 0.5, 0.5);
        EconomyData data = EconomyData.get(loader.server);
        long bank = data.balance(alice.getUUID());
        loader.use(alice, new BlockPos(3, 63, 3).above());
        // The bank opens a container screen of its own, not the plain ContainerScreen.
        assertInstanceOf(AbstractContainerScreen.class, mc.screen);
        assertFalse(mc.screen instanceof ContainerScreen);
        assertTrue(render().contains("BANK BALANCE"));
        type("Transfer amount", "100");
        // Deposit sends the typed amount, and the bank balance grows by exactly 100.
        press("Deposit");
        assertEquals("rangeui bank deposit 100", last());
        assertEquals(bank + 100, data.balance(alice.getUUID()));
        // Deposit all carried empties the wallet, and Withdraw maximum refills it from the bank.
        press("Deposit all carried");
        assertEquals(0, data.wallet(alice.getUUID()));
        press("Withdraw maximum");
        assertTrue(data.wallet(alice.getUUID()) > 0);
        // The menu's undrawn slot 19 (deposit $1) lies in the empty panel: a click there does nothing.
        bank = data.balance(alice.getUUID());
        mc.click(219, 189);
        assertEquals(bank, data.balance(alice.getUUID()));
        alice.closeContainer();

        loader.place(alice, "rangeseconomy:market", new BlockPos(5, 64, 3));
        loader.use(alice, new BlockPos(5, 64, 3));
        render();
        // The search box text goes out with Find. The item added to the cart is bought with a
        // command line ending in @1.
        type("Search items", "stone");
        press("Find");
        assertEquals("rangeui search stone", last());
        press("Add to cart");
        press("Buy everything");
        assertTrue(last().startsWith("rangeui buy ") && last().endsWith("@1"), last());
        alice.closeContainer();

        loader.place(alice, "rangeseconomy:shop_stall", new BlockPos(7, 64, 3));
        loader.use(alice, new BlockPos(7, 64, 3));
        // The shop inventory command opens the stall's plain ContainerScreen, whose price-list
        // button asks the server for the ShopScreen.
        TestHost.run(loader, alice, "range shop inventory");
        assertInstanceOf(ContainerScreen.class, mc.screen);
        press("Shop price list");
        assertEquals("range shop view", last());
        assertInstanceOf(ShopScreen.class, mc.screen);

        // bob stands 2.5 blocks from alice and is listed as 3m; carol, 19.5 blocks away, is not
        // listed.
        loader.player("bob").setPos(3, 64, 0.5);
        loader.player("carol").setPos(20, 64, 0.5);
        loader.tick(1);
        Screen inventory = inventory();
        press("Trade");
        String list = render();
        assertTrue(list.contains("bob  (3m)") && !list.contains("carol"), list);
        // Choosing bob sends the trade request and returns to the inventory.
        press("bob  (3m)");
        assertEquals("range trade bob", last());
        assertSame(inventory, mc.screen);
    }

    @Test @Order(8)
    void configScreenFromTheModList() {
        Screen parent = inventory();
        // The config screen is built as the mod list builds it, from the container's
        // IConfigScreenFactory, with the inventory as parent. It names both config files, and Done
        // returns to that parent.
        ModContainer container = ModList.get().getModContainerById("rangeseconomy").orElseThrow();
        mc.setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, parent));
        String text = render();
        assertTrue(text.contains("rangeseconomy-server.toml") && text.contains("rangeseconomy-markets.toml"), text);
        press("Done");
        assertSame(parent, mc.screen);
    }

    @Test @Order(9)
    void payloadsFillTheClientStateAndTheMapClearsOnLogout() {
        loader.place(alice, "rangeseconomy:auction_house", new BlockPos(-3, 64, -3));
        loader.use(alice, new BlockPos(-3, 64, -3));
        assertInstanceOf(CommerceScreen.class, mc.screen);
        // The background is drawn once, under the panel: a panel pixel keeps the panel's colour.
        render();
        // GUI point (288, 300), pixel (576, 600) at double scale, lies on the panel; the shop
        // screen's panel is checked the same way at (188, 390).
        assertEquals(0xFF202D39, mc.lastFrame().image().getRGB(2 * 288, 2 * 300));
        TestHost.run(loader, alice, "range commerce open shop");
        assertInstanceOf(ShopScreen.class, mc.screen);
        render();
        assertEquals(0xFF202D39, mc.lastFrame().image().getRGB(2 * 188, 2 * 390));

        // A second of ticks brings the payloads in. The client's wallet then equals the server's,
        // the map holds Base with its owner and bounds, the editor knows the dimension, and the
        // free claim is spent.
        loader.tick(20);
        assertEquals(EconomyData.get(loader.server).wallet(alice.getUUID()), ClientEconomyState.wallet);
        assertTrue(ClaimMapClient.forDimension("minecraft:overworld").stream()
                .anyMatch(p -> p.name().equals("Base") && p.ownerName().equals("alice") && p.minX() == 195 && p.maxX() == 205));
        assertEquals("minecraft:overworld", ClaimEditorClient.dimension());
        assertFalse(ClaimEditorClient.freeClaimAvailable());
        // Leaving empties the client map. The rejoined alice is a new object, and a second later
        // the map is filled again.
        loader.leave(alice);
        assertTrue(ClaimMapClient.allPlots().isEmpty());
        alice = loader.player("alice");
        loader.tick(20);
        assertNotEquals(0, ClaimMapClient.allPlots().size());
    }

    @Test @Order(10)
    void claimEditorSnapshotPastOneProtocolStringStillReachesTheClient() {
        moveTo(alice, 1000.5, 1000.5);
        // Funds the 30 by 30 claim, which is 900 blocks.
        TestHost.run(loader, alice, "range adminpay alice 100000");
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        // Names are sent as URL-safe Base64 without padding, and the claim covers 1000..1029 on
        // both axes.
        TestHost.run(loader, alice, "range editor claimcreate " + b64.encodeToString("Field".getBytes()) + " 1000 1000 1029 1029");
        // 450 one-block subdivisions with 32-character names: the snapshot passes 32767 characters.
        for (int i = 0; i < 450; i++) {
            // i / 30 and i % 30 lay the 450 one-block subdivisions out in 15 columns of 30: x
            // 1000..1014 and z 1000..1029, all inside Field.
            int x = 1000 + i / 30, z = 1000 + i % 30;
            TestHost.run(loader, alice, "range editor subcreate " + b64.encodeToString(String.format("Allotment number %03d of the farm", i).getBytes()) + " " + x + " " + z + " " + x + " " + z);
        }
        loader.tick(20);
        // alice is still connected after the oversized snapshot, and all 450 subdivisions have
        // arrived in the client's list.
        assertTrue(loader.server.getPlayerList().getPlayers().contains(alice));
        assertEquals(450, ClaimEditorClient.plots().stream().filter(p -> p.name().startsWith("Allotment")).count());
    }
}
