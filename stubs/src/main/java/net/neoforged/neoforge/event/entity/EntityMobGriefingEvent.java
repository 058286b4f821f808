// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityMobGriefingEvent, written from the mod's callers.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/** Asks whether an entity may change the world (the mobGriefing rule); starts at the rule's value. */
public class EntityMobGriefingEvent extends Event {
    private final Entity entity;
    private boolean canGrief;

    public EntityMobGriefingEvent(Entity entity, boolean canGrief) {
        this.entity = entity;
        this.canGrief = canGrief;
    }

    public Entity getEntity() { return entity; }
    public boolean canGrief() { return canGrief; }
    public void setCanGrief(boolean canGrief) { this.canGrief = canGrief; }
}
