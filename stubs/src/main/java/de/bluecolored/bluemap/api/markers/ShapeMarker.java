// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.markers.ShapeMarker, written from the mod's callers.
package de.bluecolored.bluemap.api.markers;

import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

/** A flat shape drawn at height shapeY, with line and fill colours. */
public class ShapeMarker extends ObjectMarker {
    private final Shape shape;
    private final float shapeY;
    private final boolean depthTestEnabled;
    private final Color lineColor;
    private final Color fillColor;

    private ShapeMarker(Builder b) {
        super(b.label);
        this.shape = b.shape;
        this.shapeY = b.shapeY;
        this.depthTestEnabled = b.depthTestEnabled;
        this.lineColor = b.lineColor;
        this.fillColor = b.fillColor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Shape getShape() { return shape; }
    public Color getLineColor() { return lineColor; }
    public Color getFillColor() { return fillColor; }

    public static class Builder {
        private String label;
        private Shape shape;
        private float shapeY;
        private boolean depthTestEnabled = true;
        private Color lineColor;
        private Color fillColor;

        public Builder label(String label) { this.label = label; return this; }
        public Builder shape(Shape shape, float y) { this.shape = shape; this.shapeY = y; return this; }
        public Builder depthTestEnabled(boolean enabled) { this.depthTestEnabled = enabled; return this; }
        public Builder lineColor(Color color) { this.lineColor = color; return this; }
        public Builder fillColor(Color color) { this.fillColor = color; return this; }

        public ShapeMarker build() {
            if (label == null || shape == null) throw new IllegalStateException("A shape marker needs a label and a shape");
            return new ShapeMarker(this);
        }
    }
}
