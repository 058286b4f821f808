// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics, written from the mod's callers.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Draws in GUI coordinates onto a black BufferedImage of (width * scale) x (height * scale) pixels.
 * The pose translation (x, y) offsets every drawing. Every string drawn (and not wholly cut off by a
 * scissor) is kept in {@link #strings}.
 */
public class GuiGraphics {
    /** A string as drawn, at GUI coordinates with the pose translation applied. */
    public record DrawnString(String text, int x, int y, int color, boolean shadow) {}

    public final List<DrawnString> strings = new ArrayList<>();
    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.scale(scale, scale);
    }

    public BufferedImage image() {
        return image;
    }

    public PoseStack pose() {
        return pose;
    }

    private int dx() {
        return (int) Math.round(pose.translation()[0]);
    }

    private int dy() {
        return (int) Math.round(pose.translation()[1]);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2), right = Math.max(x1, x2), top = Math.min(y1, y2), bottom = Math.max(y1, y2);
        g.setColor(new Color(color, true));
        g.fillRect(left + dx(), top + dy(), right - left, bottom - top);
    }

    /** Fills with a vertical gradient from colorFrom at the top to colorTo at the bottom. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        int top = Math.min(y1, y2), bottom = Math.max(y1, y2);
        for (int y = top; y < bottom; y++) {
            float t = bottom - top <= 1 ? 0f : (y - top) / (float) (bottom - top - 1);
            fill(x1, y, x2, y + 1, mix(colorFrom, colorTo, t));
        }
    }

    private static int mix(int a, int b, float t) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws with a shadow; returns the x just past the text. */
    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    /** Draws the text with its top at y; a colour with (almost) no alpha is drawn opaque. Returns the end x. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int px = x + dx(), py = y + dy();
        if (scissors.isEmpty() || scissors.peek().intersects(new Rectangle(px, py, Math.max(1, font.width(text)), font.lineHeight))) {
            strings.add(new DrawnString(text, px, py, color, shadow));
        }
        g.setFont(font.awtFont());
        if (shadow) {
            int shade = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            g.setColor(new Color(shade, true));
            g.drawString(text, px + 1, py + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, px, py + 7);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    /** Draws an item as a 16x16 square whose colour comes from the item's registry id. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        int rgb = id.hashCode() & 0xFFFFFF;
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        renderOutline(x + 1, y + 1, 14, 14, 0xFF000000 | ((rgb & 0xFEFEFE) >> 1));
    }

    /** Draws a one-line tooltip beside the mouse, kept on screen. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        String s = text.getString();
        int w = font.width(s);
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + w + 4 > width) x = Math.max(4, mouseX - 16 - w);
        y = Math.max(4, Math.min(y, height - 13));
        fill(x - 3, y - 4, x + w + 3, y + 12, 0xF0100010);
        renderOutline(x - 3, y - 4, w + 6, 16, 0xFF5000FF);
        drawString(font, s, x, y, 0xFFFFFFFF, true);
    }

    /** Clips drawing to the rectangle (intersected with any enclosing scissor) until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1 + dx(), y1 + dy(), Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        if (r.width < 0 || r.height < 0) r = new Rectangle(r.x, r.y, 0, 0);
        scissors.push(r);
        g.setClip(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("disableScissor without enableScissor");
        scissors.pop();
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    /** Text drawn so far, one string per line, in drawing order. */
    public String drawnText() {
        StringBuilder out = new StringBuilder();
        for (DrawnString s : strings) out.append(s.text()).append('\n');
        return out.toString();
    }
}
