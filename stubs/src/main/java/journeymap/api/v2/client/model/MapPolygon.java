// Stand-in for the JourneyMap API's journeymap.api.v2.client.model.MapPolygon, written from the mod's callers.
package journeymap.api.v2.client.model;

import java.util.List;

import net.minecraft.core.BlockPos;

/** The corner points of a polygon, in order. */
public class MapPolygon {
    private final List<BlockPos> points;

    public MapPolygon(BlockPos... points) {
        this.points = List.of(points);
    }

    public List<BlockPos> getPoints() {
        return points;
    }
}
