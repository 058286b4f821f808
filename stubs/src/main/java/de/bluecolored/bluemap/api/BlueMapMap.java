// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.BlueMapMap, written from the mod's callers.
package de.bluecolored.bluemap.api;

import java.util.LinkedHashMap;
import java.util.Map;

import de.bluecolored.bluemap.api.markers.MarkerSet;

/** One map of a world, holding the marker sets put on it by id. */
public class BlueMapMap {
    private final String id;
    private final Map<String, MarkerSet> markerSets = new LinkedHashMap<>();

    public BlueMapMap(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Map<String, MarkerSet> getMarkerSets() {
        return markerSets;
    }
}
