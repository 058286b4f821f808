// Stand-in for Minecraft's net.minecraft.world.entity.npc.WanderingTrader, written from the mod's callers.
package net.minecraft.world.entity.npc;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) { super(type, level); }
}
