// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.math.Color, written from the mod's callers.
package de.bluecolored.bluemap.api.math;

/** An RGB colour (0-255 each) with an alpha from 0 to 1. */
public class Color {
    private final int red;
    private final int green;
    private final int blue;
    private final float alpha;

    public Color(int red, int green, int blue) {
        this(red, green, blue, 1f);
    }

    public Color(int red, int green, int blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    @Override
    public String toString() {
        return "rgba(" + red + ", " + green + ", " + blue + ", " + alpha + ")";
    }
}
