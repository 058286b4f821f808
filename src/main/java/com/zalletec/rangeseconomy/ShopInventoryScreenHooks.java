/*
 * Adds a button on the client to the shop inventory container screen that closes the container and
 * runs the range shop view command to show the price list.
 */
package com.zalletec.rangeseconomy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "rangeseconomy", value = Dist.CLIENT)
public final class ShopInventoryScreenHooks {
    private ShopInventoryScreenHooks() {
    }

    @SubscribeEvent
    public static void addPriceListButton(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof ContainerScreen screen)) return;
        // Only a container whose title is exactly this string gets the button.
        if (!screen.getTitle().getString().equals("Range's Economy - Shop Inventory")) return;

        // For a 400 by 300 screen, x is 112 and y is 39, so the 104 by 20 button sits at (292,
        // 51).
        int x = (screen.width - 176) / 2;
        int y = (screen.height - 222) / 2;
        event.addListener(Button.builder(Component.literal("Shop price list"), button -> {
            // Without a server connection the click does nothing.
            if (Minecraft.getInstance().getConnection() != null) {
                Minecraft.getInstance().player.closeContainer();
                Minecraft.getInstance().getConnection().sendCommand("range shop view");
            }
        }).bounds(x + 180, y + 12, 104, 20).build());
    }
}
