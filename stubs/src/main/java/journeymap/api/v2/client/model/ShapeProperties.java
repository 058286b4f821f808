// Stand-in for the JourneyMap API's journeymap.api.v2.client.model.ShapeProperties, written from the mod's callers.
package journeymap.api.v2.client.model;

/** Stroke and fill settings of a shape; colours are 0xRRGGBB, opacities 0 to 1. */
public class ShapeProperties {
    private float strokeWidth;
    private int strokeColor;
    private float strokeOpacity;
    private int fillColor;
    private float fillOpacity;

    public int getStrokeColor() { return strokeColor; }

    public ShapeProperties setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; return this; }
    public ShapeProperties setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; return this; }
    public ShapeProperties setStrokeOpacity(float strokeOpacity) { this.strokeOpacity = strokeOpacity; return this; }
    public ShapeProperties setFillColor(int fillColor) { this.fillColor = fillColor; return this; }
    public ShapeProperties setFillOpacity(float fillOpacity) { this.fillOpacity = fillOpacity; return this; }
}
