// Stand-in for NeoForge's net.neoforged.fml.ModList, written from the mod's callers.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** The set of loaded mods, by id. The loader adds them with addMod. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public synchronized boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** Host: adds a loaded mod. A second container with the same id replaces the first. */
    public synchronized ModContainer addMod(ModContainer container) {
        mods.put(container.getModId(), container);
        return container;
    }

    /** Host: adds a loaded mod by id and display name. */
    public ModContainer addMod(String modId, String displayName) {
        return addMod(new ModContainer(modId, displayName));
    }
}
