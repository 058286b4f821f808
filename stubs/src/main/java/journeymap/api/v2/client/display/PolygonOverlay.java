// Stand-in for the JourneyMap API's journeymap.api.v2.client.display.PolygonOverlay, written from the mod's callers.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A filled, outlined polygon overlay. */
public class PolygonOverlay extends Overlay {
    private final ShapeProperties shapeProperties;
    private final MapPolygon polygon;

    public PolygonOverlay(String modId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygon polygon) {
        super(modId, dimension);
        this.shapeProperties = shapeProperties;
        this.polygon = polygon;
    }

    public ShapeProperties getShapeProperties() { return shapeProperties; }
    public MapPolygon getPolygon() { return polygon; }
}
