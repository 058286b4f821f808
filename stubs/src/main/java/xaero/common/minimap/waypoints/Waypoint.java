// Stand-in for Xaero's minimap xaero.common.minimap.waypoints.Waypoint, written from the mod's callers.
package xaero.common.minimap.waypoints;

/** A named point on the minimap with a short symbol and a colour index. */
public class Waypoint {
    private final int x;
    private final int y;
    private final int z;
    private final String name;
    private final String symbol;
    private final int colour;

    public Waypoint(int x, int y, int z, String name, String symbol, int colour) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
        this.symbol = symbol;
        this.colour = colour;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public String getName() { return name; }
    public String getSymbol() { return symbol; }
    public int getColour() { return colour; }
}
