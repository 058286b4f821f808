// Stand-in for NeoForge's net.neoforged.neoforgespi.language.IModInfo, written from the mod's callers.
package net.neoforged.neoforgespi.language;

/** What the loader knows about one mod. */
public interface IModInfo {
    String getModId();

    String getDisplayName();
}
