// Stand-in for the JourneyMap API's journeymap.api.v2.client.model.TextProperties, written from the mod's callers.
package journeymap.api.v2.client.model;

import java.util.List;

import journeymap.api.v2.client.display.Context;

/** Text settings of an overlay: on which map screens its label shows. */
public class TextProperties {
    private List<Context.UI> activeUIs = List.of(Context.UI.values());

    public List<Context.UI> getActiveUIs() {
        return activeUIs;
    }

    public TextProperties setActiveUIs(Context.UI... uis) {
        this.activeUIs = List.of(uis);
        return this;
    }
}
