// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.markers.ObjectMarker, written from the mod's callers.
package de.bluecolored.bluemap.api.markers;

/** A marker with a detail text (HTML) shown when it is clicked. */
public abstract class ObjectMarker extends Marker {
    private String detail;

    protected ObjectMarker(String label) {
        super(label);
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
