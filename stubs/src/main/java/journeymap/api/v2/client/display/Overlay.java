// Stand-in for the JourneyMap API's journeymap.api.v2.client.display.Overlay, written from the mod's callers.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.TextProperties;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Something a mod draws on the map in one dimension, with a group, a label and text settings. */
public abstract class Overlay {
    private final String modId;
    private final ResourceKey<Level> dimension;
    private String overlayGroupName;
    private String label;
    private TextProperties textProperties = new TextProperties();

    protected Overlay(String modId, ResourceKey<Level> dimension) {
        this.modId = modId;
        this.dimension = dimension;
    }

    public ResourceKey<Level> getDimension() { return dimension; }
    public String getOverlayGroupName() { return overlayGroupName; }
    public String getLabel() { return label; }
    public TextProperties getTextProperties() { return textProperties; }

    public Overlay setOverlayGroupName(String overlayGroupName) { this.overlayGroupName = overlayGroupName; return this; }
    public Overlay setLabel(String label) { this.label = label; return this; }
    public Overlay setTextProperties(TextProperties textProperties) { this.textProperties = textProperties; return this; }
}
