// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions, written from the mod's callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** The particle type's id, e.g. "minecraft:happy_villager". */
    String id();
}
