// Stand-in for NeoForge's net.neoforged.fml.ModLoadingContext, written from the mod's callers.
package net.neoforged.fml;

/** Which mod is being constructed right now; the loader sets it around a mod's constructor. */
public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer activeContainer;

    private ModLoadingContext() {}

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() {
        if (activeContainer == null) throw new IllegalStateException("No mod is being loaded right now");
        return activeContainer;
    }

    /** Host: sets (or, with null, clears) the mod being loaded. */
    public void setActiveContainer(ModContainer container) { this.activeContainer = container; }
}
