// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource, written from the mod's callers.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What hurt an entity: the entity responsible, or null (falling, fire, ...). */
public class DamageSource {
    private final Entity entity;

    public DamageSource(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
