/*
 * Client screen that draws the claim plots of the current dimension, taken from ClaimMapClient, on
 * a 2D map you can pan and zoom. The view is a world-space centre plus a blocks-per-pixel scale.
 * sx and sz turn world X/Z into pixels inside the map rectangle that init lays out. Buttons, drag
 * and wheel input only change the centre and scale. Each frame, render redraws everything from
 * those values: the map backdrop, the chunk grid, claims and then subdivisions, the player marker,
 * status lines, widgets and the hover tooltip. Closing returns to the screen the atlas was opened
 * from.
 */
package com.zalletec.rangeseconomy;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Interactive, zoomable world atlas of claim plots. */
public final class ClaimAtlasScreen extends Screen {
    /**
     * The screen onClose shows again.
     */
    private final Screen previous;
    /**
     * World X shown at the centre pixel of the map rectangle; centerZ is the same for Z.
     */
    private double centerX;
    private double centerZ;
    /**
     * Scale of the map; fitClaims and zoom clamp it to 0.125..262144, and a larger value means
     * zoomed further out.
     */
    private double blocksPerPixel = 2.0;
    /**
     * Map rectangle in screen pixels, with right and bottom exclusive; the four bounds are set in
     * init, so sx, sz and inside depend on init having run.
     */
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    /**
     * Set by a left press inside the map and cleared by any left release.
     */
    private boolean dragging;
    /**
     * Dimension seen on the last frame; when it changes, the view recentres on the player.
     */
    private String lastDimension = "";
    private long lastVersion = -1;

    public ClaimAtlasScreen(Screen previous) {
        super(Component.literal("Range's Economy - Land Atlas"));
        this.previous = previous;
        // With no player, the centre keeps its default of 0, 0.
        centerOnPlayer();
    }

    private void centerOnPlayer() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            centerX = mc.player.getX();
            centerZ = mc.player.getZ();
        }
    }

    private String dimension() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? "" : mc.level.dimension().location().toString();
    }

    @Override
    protected void init() {
        x0 = 16;
        y0 = 35;
        // Keeps the rectangle at least one pixel wide and tall so the divisions in fitClaims never
        // divide by zero; e.g. a 300x200 screen gives x 16..284 and y 35..162.
        x1 = Math.max(x0 + 1, width - 16);
        y1 = Math.max(y0 + 1, height - 38);
        addRenderableWidget(Button.builder(Component.literal("My position"), b -> centerOnPlayer())
                .bounds(16, 8, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Fit claims"), b -> fitClaims())
                .bounds(110, 8, 90, 20).build());
        // "-" multiplies the scale by 1.5 around the screen centre (zoom out); "+" divides by 1.5.
        addRenderableWidget(Button.builder(Component.literal("-"), b -> zoom(1.5, width / 2.0, height / 2.0))
                .bounds(width - 121, 8, 26, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> zoom(1 / 1.5, width / 2.0, height / 2.0))
                .bounds(width - 91, 8, 26, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(width - 61, 8, 45, 20).build());
        // Syncs the dimension so the first render does not see it as changed and recentre on the
        // player.
        lastDimension = dimension();
    }

    /**
     * Centres on the bounding box of this dimension's plots and picks a scale that fits the box
     * plus 32 blocks of margin into the map rectangle.
     */
    private void fitClaims() {
        List<ClaimMapClient.Plot> plots = ClaimMapClient.forDimension(dimension());
        // With no plots, it falls back to the player's position at the default 2 blocks per pixel.
        if (plots.isEmpty()) {
            centerOnPlayer();
            blocksPerPixel = 2.0;
            return;
        }
        long minX = Long.MAX_VALUE, minZ = Long.MAX_VALUE;
        long maxX = Long.MIN_VALUE, maxZ = Long.MIN_VALUE;
        for (var p : plots) {
            minX = Math.min(minX, p.minX());
            minZ = Math.min(minZ, p.minZ());
            // Adding 1 turns the inclusive max block coordinates into exclusive edges.
            maxX = Math.max(maxX, p.maxX() + 1L);
            maxZ = Math.max(maxZ, p.maxZ() + 1L);
        }
        centerX = minX + (maxX - minX) / 2.0;
        centerZ = minZ + (maxZ - minZ) / 2.0;
        // The larger of the two axis scales wins so both axes fit; e.g. plots over x 0..99 and z
        // 0..49 on a 268x127 map give 132/268 ≈ 0.49 and 82/127 ≈ 0.65, so 0.65 is used, centred
        // at 50, 25.
        blocksPerPixel = Math.max(0.125, Math.min(262144.0, Math.max((maxX - minX + 32.0) / (x1 - x0), (maxZ - minZ + 32.0) / (y1 - y0))));
    }

    /**
     * Keeps the world point under pixel (atX, atY) fixed. It converts the pixel to world
     * coordinates at the old scale, applies the clamped factor, then solves for the centre that
     * puts that point back under the pixel. E.g. centre 0, map centre pixel 150, scale 2, atX 200
     * gives world X 100; a factor of 0.5 yields scale 1 and centre 100 − 50 = 50.
     */
    private void zoom(double factor, double atX, double atY) {
        double worldX = centerX + (atX - (x0 + x1) / 2.0) * blocksPerPixel;
        double worldZ = centerZ + (atY - (y0 + y1) / 2.0) * blocksPerPixel;
        blocksPerPixel = Math.max(0.125, Math.min(262144.0, blocksPerPixel * factor));
        centerX = worldX - (atX - (x0 + x1) / 2.0) * blocksPerPixel;
        centerZ = worldZ - (atY - (y0 + y1) / 2.0) * blocksPerPixel;
    }

    /**
     * The map rectangle's middle pixel shows centerX/centerZ; other coordinates are offset by
     * distance divided by the scale, then rounded.
     */
    private int sx(double wx) { return (int) Math.round((wx - centerX) / blocksPerPixel + (x0 + x1) / 2.0); }
    private int sz(double wz) { return (int) Math.round((wz - centerZ) / blocksPerPixel + (y0 + y1) / 2.0); }
    private boolean inside(double mx, double my) { return mx >= x0 && mx < x1 && my >= y0 && my < y1; }

    /** Screen.render draws the background too; render draws it once, before the map. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Switching dimension while the atlas is open recentres on the player.
        if (!dimension().equals(lastDimension)) { lastDimension = dimension(); centerOnPlayer(); }
        if (ClaimMapClient.version != lastVersion) lastVersion = ClaimMapClient.version;
        String dimension = dimension();
        List<ClaimMapClient.Plot> plots = ClaimMapClient.forDimension(dimension);
        g.fill(x0, y0, x1, y1, 0xFF1B2627);
        // Clips the grid, plots and player marker to the map rectangle until disableScissor.
        g.enableScissor(x0, y0, x1, y1);
        int chunk = 16;
        // The grid is drawn only at 32 blocks per pixel or closer, where 16-block lines are at
        // least half a pixel apart.
        if (blocksPerPixel <= 32) {
            // Starts at the chunk boundary at or left of the visible edge; floor handles
            // negatives, e.g. −40/16 = −2.5 → −3 → −48.
            long startX = (long) Math.floor((centerX - (x1 - x0) * blocksPerPixel / 2) / chunk) * chunk;
            long startZ = (long) Math.floor((centerZ - (y1 - y0) * blocksPerPixel / 2) / chunk) * chunk;
            // At most 2000 grid lines per axis
            int lines = 0;
            for (long wx = startX; wx < centerX + (x1 - x0) * blocksPerPixel / 2 + chunk && lines++ < 2000; wx += chunk) {
                int sx = sx(wx);
                if (sx >= x0 && sx < x1) g.fill(sx, y0, sx + 1, y1, 0x302F5952);
            }
            lines = 0;
            for (long wz = startZ; wz < centerZ + (y1 - y0) * blocksPerPixel / 2 + chunk && lines++ < 2000; wz += chunk) {
                int sz = sz(wz);
                if (sz >= y0 && sz < y1) g.fill(x0, sz, x1, sz + 1, 0x302F5952);
            }
        }
        ClaimMapClient.Plot hovered = null;
        // Claims are drawn in the first pass and subdivisions in the second, so subdivisions sit
        // on top; hover is checked in both passes, so a subdivision under the cursor replaces its
        // enclosing claim.
        for (int pass = 0; pass < 2; pass++) {
            for (var p : plots) {
                if (p.subdivision() != (pass == 1)) continue;
                // Adding 1 to the max edges makes a plot cover its whole last block.
                int plotLeft = sx(p.minX()), plotTop = sz(p.minZ()), plotRight = sx(p.maxX() + 1.0), plotBottom = sz(p.maxZ() + 1.0);
                // Skips plots lying entirely outside the map rectangle.
                if (plotRight < x0 || plotLeft > x1 || plotBottom < y0 || plotTop > y1) continue;
                int left = Math.max(x0, plotLeft), top = Math.max(y0, plotTop), right = Math.min(x1, plotRight), bottom = Math.min(y1, plotBottom);
                // Keeps tiny plots at least one pixel wide and tall when zoomed far out.
                if (right <= left) right = Math.min(x1, left + 1);
                if (bottom <= top) bottom = Math.min(y1, top + 1);
                int border = p.subdivision() ? 0xFF31ADFF : 0xFF42EA5B;
                int fill = p.subdivision() ? 0x3831ADFF : 0x3842EA5B;
                g.fill(left, top, right, bottom, fill);
                // Top, bottom, left and right one-pixel edges, each held within the clipped
                // rectangle.
                g.fill(left, top, right, Math.min(bottom, top + 1), border);
                g.fill(left, Math.max(top, bottom - 1), right, bottom, border);
                g.fill(left, top, Math.min(right, left + 1), bottom, border);
                g.fill(Math.max(left, right - 1), top, right, bottom, border);
                // Labels only plots at least 72x18 pixels on their unclipped size, trimmed to the
                // plot width less 8 pixels of padding.
                if (plotRight - plotLeft >= 72 && plotBottom - plotTop >= 18) {
                    String label = p.subdivision() ? p.name() : p.name() + " - " + p.ownerName();
                    g.drawString(font, font.plainSubstrByWidth(label, Math.max(0, plotRight - plotLeft - 8)), plotLeft + 4, plotTop + 4, 0xFFFFFFFF, true);
                }
                // Hover uses the unclipped bounds but also requires the cursor to be inside the
                // map.
                if (inside(mouseX, mouseY) && mouseX >= plotLeft && mouseX < plotRight && mouseY >= plotTop && mouseY < plotBottom) hovered = p;
            }
        }
        Minecraft mc = Minecraft.getInstance();
        // The marker is drawn only when the viewed dimension is the player's own: a 7x7 black
        // square behind a 5x5 white one.
        if (mc.player != null && dimension.equals(mc.player.level().dimension().location().toString())) {
            int sx = sx(mc.player.getX()), sz = sz(mc.player.getZ());
            g.fill(sx - 3, sz - 3, sx + 4, sz + 4, 0xFF000000);
            g.fill(sx - 2, sz - 2, sx + 3, sz + 3, 0xFFFFFFFF);
        }
        g.disableScissor();
        g.drawString(font, "Dimension: " + dimension + "  |  " + plots.size() + " plots  |  "
                + String.format(Locale.ROOT, "%.2f", blocksPerPixel) + " blocks/pixel", 18, height - 29, 0xFFE4E6E4);
        g.drawString(font, "Drag to pan | Mouse wheel zoom | Green: claims | Blue: subdivisions", 18, height - 16, 0xFFB2C9BB);
        // Widgets are drawn after the map so the buttons sit on top, and the tooltip comes last so
        // it covers them.
        super.render(g, mouseX, mouseY, partialTick);
        if (hovered != null) {
            String info = hovered.subdivision()
                    ? "Subdivision: " + hovered.name() + " | X: " + hovered.minX() + ".." + hovered.maxX() + " Z: " + hovered.minZ() + ".." + hovered.maxZ()
                    : "Claim: " + hovered.name() + " | Owner: " + hovered.ownerName()
                    + " | X: " + hovered.minX() + ".." + hovered.maxX() + " Z: " + hovered.minZ() + ".." + hovered.maxZ();
            g.renderTooltip(font, Component.literal(info), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A left press inside the map starts a pan and consumes the click; other presses go on to
        // the widgets.
        if (button == 0 && inside(mouseX, mouseY)) { dragging = true; return true; }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && dragging) {
            // One pixel of drag moves the centre by blocksPerPixel blocks against the mouse, so
            // the map follows the cursor.
            centerX -= dragX * blocksPerPixel;
            centerZ -= dragY * blocksPerPixel;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) dragging = false;
        // Left releases are always consumed, even outside the map.
        return button == 0 || super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (inside(mouseX, mouseY)) {
            // A positive deltaY multiplies the scale by 1/1.25 = 0.8, zooming in around the
            // cursor; a negative deltaY zooms out.
            zoom(Math.pow(1.25, -deltaY), mouseX, mouseY);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void onClose() { Minecraft.getInstance().setScreen(previous); }

    @Override
    public boolean isPauseScreen() { return false; }
}
