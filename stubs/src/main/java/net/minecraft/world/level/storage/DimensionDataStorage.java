// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage, written from the mod's callers.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** The SavedData of one level, each kept as <dataDir>/<name>.dat. */
public class DimensionDataStorage {
    private final Path dataDir;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir, HolderLookup.Provider registries) {
        this.dataDir = dataDir;
        this.registries = registries;
    }

    public Path getDataFile(String name) { return dataDir.resolve(name + ".dat"); }

    /** The loaded data of that name, else the data read from its file, else a new one (kept from now on). */
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T existing = get(factory, name);
        if (existing != null) return existing;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    /** The loaded data of that name, else the data read from its file, else null. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        Path file = getDataFile(name);
        if (!Files.exists(file)) return null;
        try {
            T loaded = factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
            cache.put(name, loaded);
            return loaded;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read data " + file, e);
        }
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty data to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) entry.getValue().save(getDataFile(entry.getKey()), registries);
    }
}
