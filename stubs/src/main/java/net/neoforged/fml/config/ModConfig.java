// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig, written from the mod's callers.
package net.neoforged.fml.config;

/** One config file registered by a mod: its kind, spec, owner and file name. */
public final class ModConfig {
    public enum Type {
        /** loaded at startup on both sides */
        COMMON,
        /** loaded per world when a server starts */
        SERVER
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
