// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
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

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public float getMaxHealth() { return 20.0F; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }

    /** Takes the damage (the loader fires LivingIncomingDamageEvent first). False if nothing was taken. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0.0F) return false;
        setHealth(health - amount);
        return true;
    }

    @Override public boolean isAlive() { return super.isAlive() && health > 0.0F; }
}
