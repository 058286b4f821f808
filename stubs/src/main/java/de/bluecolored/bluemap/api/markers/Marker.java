// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.markers.Marker, written from the mod's callers.
package de.bluecolored.bluemap.api.markers;

/** Anything shown on the map, with a label. */
public abstract class Marker {
    private final String label;

    protected Marker(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
