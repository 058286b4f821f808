// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.markers.MarkerSet, written from the mod's callers.
package de.bluecolored.bluemap.api.markers;

import java.util.LinkedHashMap;
import java.util.Map;

/** A labelled group of markers keyed by id. */
public class MarkerSet {
    private final String label;
    private final boolean toggleable;
    private final boolean defaultHidden;
    private final Map<String, Marker> markers = new LinkedHashMap<>();

    private MarkerSet(String label, boolean toggleable, boolean defaultHidden) {
        this.label = label;
        this.toggleable = toggleable;
        this.defaultHidden = defaultHidden;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getLabel() { return label; }
    public Map<String, Marker> getMarkers() { return markers; }

    public static class Builder {
        private String label;
        private Boolean toggleable = true;
        private Boolean defaultHidden = false;

        public Builder label(String label) { this.label = label; return this; }
        public Builder toggleable(Boolean toggleable) { this.toggleable = toggleable; return this; }
        public Builder defaultHidden(Boolean defaultHidden) { this.defaultHidden = defaultHidden; return this; }

        public MarkerSet build() {
            if (label == null) throw new IllegalStateException("A marker set needs a label");
            return new MarkerSet(label, toggleable, defaultHidden);
        }
    }
}
