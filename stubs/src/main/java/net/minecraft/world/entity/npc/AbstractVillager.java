// Stand-in for Minecraft's net.minecraft.world.entity.npc.AbstractVillager, written from the mod's callers.
package net.minecraft.world.entity.npc;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.level.Level;

/** A trader: right-clicking it opens a trading menu. */
public abstract class AbstractVillager extends LivingEntity {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Any living trader opens the menu for a non-spectator here; Minecraft's villagers also
        // refuse when they are babies, sleeping or without offers.
        if (!isAlive() || player.isSpectator()) return InteractionResult.PASS;
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new MerchantMenu(id, inventory), getName()));
        return InteractionResult.sidedSuccess(level().isClientSide());
    }
}
