// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor, written from the mod's callers.
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A map colour: a 0xRRGGBB base shaded by a brightness. */
public final class MapColor {
    private static final Map<String, MapColor> BY_NAME = new HashMap<>();

    public static final MapColor NONE = new MapColor("none", 0, 0);
    public static final MapColor GRASS = new MapColor("grass", 1, 0x7FB238);
    public static final MapColor SAND = new MapColor("sand", 2, 0xF7E9A3);
    public static final MapColor FIRE = new MapColor("fire", 4, 0xFF0000);
    public static final MapColor METAL = new MapColor("metal", 6, 0xA7A7A7);
    public static final MapColor PLANT = new MapColor("plant", 7, 0x007C00);
    public static final MapColor DIRT = new MapColor("dirt", 10, 0x976D4D);
    public static final MapColor STONE = new MapColor("stone", 11, 0x707070);
    public static final MapColor WATER = new MapColor("water", 12, 0x4040FF);
    public static final MapColor WOOD = new MapColor("wood", 13, 0x8F7748);
    public static final MapColor COLOR_RED = new MapColor("color_red", 28, 0x993333);
    public static final MapColor COLOR_BLACK = new MapColor("color_black", 29, 0x191919);

    public final int id;
    public final int col;

    private MapColor(String name, int id, int col) {
        this.id = id;
        this.col = col;
        BY_NAME.put(name, this);
    }

    /** The colour named in the host's block data (e.g. "grass", "stone"); STONE if unknown. */
    public static MapColor byName(String name) { return BY_NAME.getOrDefault(name.toLowerCase(Locale.ROOT), STONE); }

    /** Opaque 0xAARRGGBB, each channel scaled by the brightness; NONE gives 0 (transparent). */
    public int calculateRGBColor(Brightness brightness) {
        if (this == NONE) return 0;
        int r = (col >> 16 & 255) * brightness.modifier / 255;
        int g = (col >> 8 & 255) * brightness.modifier / 255;
        int b = (col & 255) * brightness.modifier / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public enum Brightness {
        NORMAL(220);

        public final int modifier;

        Brightness(int modifier) { this.modifier = modifier; }
    }
}
