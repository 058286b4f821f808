// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health and two hands. */
public class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private float health = getMaxHealth();

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    /**
     * Fixed at 20 in this stub; Minecraft reads the max-health attribute, which differs between
     * entity types.
     */
    public float getMaxHealth() { return 20.0F; }

    @Override public boolean isAlive() { return super.isAlive() && health > 0.0F; }
}
