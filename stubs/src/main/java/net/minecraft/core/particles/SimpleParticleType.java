// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType, written from the mod's callers.
package net.minecraft.core.particles;

public final class SimpleParticleType implements ParticleOptions {
    private final String id;

    public SimpleParticleType(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
