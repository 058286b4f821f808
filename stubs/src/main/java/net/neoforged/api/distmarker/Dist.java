// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist, written from the mod's callers.
package net.neoforged.api.distmarker;

/** The physical side a game runs as. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
