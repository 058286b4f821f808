/*
 * Registers item-handler block capabilities for the shipping crate and shop stall blocks on the
 * mod event bus. Each provider returns the handler from ShippingCrates or ShopManager only on a
 * server level; on any other level it returns null, which means the capability is absent there.
 */
package com.zalletec.rangeseconomy;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

@EventBusSubscriber(modid = "rangeseconomy", bus = EventBusSubscriber.Bus.MOD)
public final class EconomyAutomationCapabilities {
    private EconomyAutomationCapabilities() {}

    @SubscribeEvent
    public static void register(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face of the block exposes the same handler.
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, blockEntity, side) ->
                        level instanceof ServerLevel serverLevel
                                ? ShippingCrates.automationHandler(serverLevel, pos)
                                : null,
                RangesEconomy.SHIPPING_CRATE.get());

        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, blockEntity, side) ->
                        level instanceof ServerLevel serverLevel
                                ? ShopManager.automationHandler(serverLevel, pos)
                                : null,
                RangesEconomy.SHOP_STALL.get());
    }
}
