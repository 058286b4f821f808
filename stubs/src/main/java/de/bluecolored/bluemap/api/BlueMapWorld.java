// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.BlueMapWorld, written from the mod's callers.
package de.bluecolored.bluemap.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A rendered world and its maps. */
public class BlueMapWorld {
    private final List<BlueMapMap> maps = new ArrayList<>();

    public BlueMapWorld(BlueMapMap... maps) {
        this.maps.addAll(List.of(maps));
    }

    public Collection<BlueMapMap> getMaps() {
        return maps;
    }
}
