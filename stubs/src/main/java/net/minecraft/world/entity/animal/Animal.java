// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal, written from the mod's callers.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Animal extends LivingEntity {
    public Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }
}
