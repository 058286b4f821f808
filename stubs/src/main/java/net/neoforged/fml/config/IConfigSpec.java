// Stand-in for NeoForge's net.neoforged.fml.config.IConfigSpec, written from the mod's callers.
package net.neoforged.fml.config;

import java.nio.file.Path;

/** A config specification the loader can load from a file and unload. */
public interface IConfigSpec {
    /** Reads the file, corrects missing or invalid values, writes it back and marks the spec loaded. */
    void load(Path file);

    /** Forgets the loaded values; get() throws again until the next load. */
    void unload();

    boolean isLoaded();
}
