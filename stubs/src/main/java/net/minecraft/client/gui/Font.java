// Stand-in for Minecraft's net.minecraft.client.gui.Font, written from the mod's callers.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Text metrics from a small fixed-width AWT font (about 6 GUI pixels per character). */
public class Font {
    public final int lineHeight = 9;
    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final FontMetrics metrics;

    public Font() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        metrics = g.getFontMetrics(awtFont);
        g.dispose();
    }

    public int width(String text) {
        return text == null || text.isEmpty() ? 0 : metrics.stringWidth(text);
    }

    /** The longest start of the text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    /** The AWT font GuiGraphics draws with. */
    public java.awt.Font awtFont() {
        return awtFont;
    }
}
