// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.ContainerScreen, written from the mod's callers.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;

/**
 * The chest screen: a grey panel 114 + rows * 18 pixels tall with a square behind each slot.
 * The game types it over ChestMenu; here the type argument is the base menu class so that the
 * mod's {@code getMenu() instanceof ChestMenu m} test compiles under Java 17 (Java 21 allows it
 * either way). It is only ever built over a ChestMenu.
 */
public class ContainerScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private final int containerRows;

    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        containerRows = menu.getRowCount();
        imageHeight = 114 + containerRows * 18;
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        drawPanel(graphics, leftPos, topPos, imageWidth, imageHeight);
        for (Slot slot : menu.slots) drawSlotSquare(graphics, leftPos + slot.x, topPos + slot.y);
    }

    static void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, 0xFF555555);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
    }

    static void drawSlotSquare(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
        graphics.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
        graphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }
}
