package com.zalletec.rangeseconomy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = "rangeseconomy", dist = Dist.CLIENT)
// You can use SubscribeEvent and let the Event Bus discover methods to call
@EventBusSubscriber(modid = "rangeseconomy", value = Dist.CLIENT)
public class RangesEconomyClient {
    public RangesEconomyClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        container.getEventBus().addListener(RangesEconomyClient::onClientSetup);
    }

    static void onClientSetup(FMLClientSetupEvent event) {
        RangesEconomy.LOGGER.info("HELLO FROM CLIENT SETUP");
        RangesEconomy.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }

    /** An auction payload opens CommerceScreen and anything else opens ShopScreen. */
    static void openCommerce(EconomySync.Commerce p) {
        Minecraft.getInstance().setScreen(p.auction() ? new CommerceScreen(true, p.snapshot()) : new ShopScreen(p.snapshot()));
    }

    /**
     * Draws a 13-pixel strip just below the centered 176x166 inventory panel, showing the wallet
     * and limit values held in ClientEconomyState.
     */
    @SubscribeEvent
    public static void inventoryMoney(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen inventory)) return;

        int left = (inventory.width - 176) / 2;
        int top = (inventory.height - 166) / 2;
        event.getGuiGraphics().fill(left, top + 168, left + 176, top + 181, 0xFF202020);
        event.getGuiGraphics().drawString(Minecraft.getInstance().font,
                "Carried money: $" + ClientEconomyState.wallet + " / $" + ClientEconomyState.limit,
                left + 4, top + 170, 0xFFF2D36A, false);
    }

    /**
     * Adds buttons just right of the centered 176x166 panel, each 20 pixels tall and stacked 23
     * pixels apart, that open the claims, trade and land atlas screens with the inventory as the parent.
     */
    @SubscribeEvent
    public static void inventoryControls(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen inventory)) {
            return;
        }
        int left = (inventory.width - 176) / 2;
        int top = (inventory.height - 166) / 2;
        event.addListener(Button.builder(
                Component.literal("Claims"),
                button -> Minecraft.getInstance().setScreen(
                        new ClaimManagementScreen(inventory))
        ).bounds(left + 177, top + 6, 65, 20).build());
        event.addListener(Button.builder(
                Component.literal("Trade"),
                button -> Minecraft.getInstance().setScreen(
                        new TradeInviteScreen(inventory))
        ).bounds(left + 177, top + 29, 65, 20).build());
        event.addListener(Button.builder(
                Component.literal("Land Atlas"),
                button -> Minecraft.getInstance().setScreen(
                        new ClaimAtlasScreen(inventory))
        ).bounds(left + 177, top + 52, 65, 20).build());
    }
}
