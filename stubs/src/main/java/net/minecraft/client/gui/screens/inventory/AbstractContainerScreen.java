// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen, written from the mod's callers.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * A screen over a menu: a panel of imageWidth x imageHeight centred in the window, its slots and
 * labels. Clicking a slot sends the click (Shift: quick move) through Minecraft.gameMode.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    public static final int KEY_INVENTORY = 69;

    protected final T menu;
    protected final Component playerInventoryTitle = Component.literal("Inventory");
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY = imageHeight - 94;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** Draws the title and the inventory label, relative to the panel's corner. */
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** Draws the slot's item (and its count when above one), relative to the panel's corner. */
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        var stack = slot.getItem();
        graphics.renderItem(stack, slot.x, slot.y);
        if (!stack.isEmpty() && stack.getCount() > 1) {
            String count = Integer.toString(stack.getCount());
            graphics.drawString(font, count, slot.x + 17 - font.width(count), slot.y + 9, 0xFFFFFFFF, true);
        }
    }

    /** Dims the window, then draws the panel (renderBg). */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    /** Draws the background and the widgets, then the slots and labels over the panel. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = getSlotAt(mouseX, mouseY);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0.0);
        for (Slot slot : menu.slots) {
            renderSlot(graphics, slot);
            if (slot == hoveredSlot) graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
        }
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
        if (hoveredSlot != null && !hoveredSlot.getItem().isEmpty()) {
            graphics.renderTooltip(font, hoveredSlot.getItem().getHoverName(), mouseX, mouseY);
        }
    }

    /** The slot whose 16x16 square (plus a pixel around) holds the point, or null. */
    protected Slot getSlotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos, y = mouseY - topPos;
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) return slot;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = getSlotAt(mouseX, mouseY);
        if (slot == null || minecraft == null || minecraft.gameMode == null || minecraft.player == null) return false;
        slotClicked(slot, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    /** Sends a click on the slot to the server's menu. */
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
    }

    /** Escape or the inventory key (E) closes the screen. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == KEY_INVENTORY) {
            onClose();
            return true;
        }
        return false;
    }

    /** Closing the screen closes the player's container too. */
    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
