/*
 * Lets a sneaking server-side player place a block against any of the mod's economy blocks. If the
 * main-hand item is a block item and the clicked block is one of the listed economy blocks, the
 * item's own use-on logic runs directly. The event is then cancelled with that result whenever the
 * placement consumed the action.
 */
package com.zalletec.rangeseconomy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "rangeseconomy")
public final class EconomySneakPlacement {
    private EconomySneakPlacement() {}

    /**
     * Highest priority lets this handler act before normal-priority subscribers see the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void placeAgainstEconomyBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getHand() != InteractionHand.MAIN_HAND || !player.isShiftKeyDown()) return;

        ItemStack stack = player.getMainHandItem();
        // Items that are not block items fall through to the normal interaction.
        if (!(stack.getItem() instanceof BlockItem)) return;

        BlockState state = player.level().getBlockState(event.getPos());
        boolean economyBlock = state.is(RangesEconomy.SHIPPING_CRATE.get())
                || state.is(RangesEconomy.SHOP_STALL.get())
                || state.is(RangesEconomy.AUCTION_HOUSE.get())
                || state.is(RangesEconomy.BANK.get())
                || state.is(RangesEconomy.MARKET.get())
                || state.is(RangesEconomy.ORE_MARKET.get())
                || state.is(RangesEconomy.EGG_MARKET.get())
                || state.is(RangesEconomy.BOOK_MARKET.get());
        if (!economyBlock) return;

        // Reuses the event's hand and hit result, so placement lands on the clicked face.
        InteractionResult result = stack.useOn(new UseOnContext(player, event.getHand(), event.getHitVec()));
        // A failed or passing placement leaves the event uncancelled, so the block's usual
        // interaction can still run.
        if (result.consumesAction()) {
            event.setCanceled(true);
            event.setCancellationResult(result);
        }
    }
}
