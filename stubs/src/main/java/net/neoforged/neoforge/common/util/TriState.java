// Stand-in for NeoForge's net.neoforged.neoforge.common.util.TriState, written from the mod's callers.
package net.neoforged.neoforge.common.util;

/** Yes, no, or leave it to the game's normal rule. */
public enum TriState {
    FALSE, DEFAULT
}
