// Stand-in for NeoForge's net.neoforged.fml.IExtensionPoint, written from the mod's callers.
package net.neoforged.fml;

/** Marker for objects a mod hands to the loader through ModContainer.registerExtensionPoint. */
public interface IExtensionPoint {
}
