// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry, written from the mod's callers.
package net.minecraft.client.gui.narration;

/** Marks a widget a screen reader could describe; this host has no narrator. */
public interface NarratableEntry {
}
