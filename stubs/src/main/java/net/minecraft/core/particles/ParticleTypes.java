// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes, written from the mod's callers.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * Each type here is only an id string with no registry entry.
     */
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("minecraft:electric_spark");
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType("minecraft:soul_fire_flame");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("minecraft:happy_villager");

    private ParticleTypes() {}
}
