/*
 * Parses a server payload of marker lines and numbered rows, then shows the rows four per page,
 * each with a digits-only text box and a button. A shop owner gets a unit-price box that sends a
 * set-price command; anyone else gets a quantity box that sends a buy command. Both commands carry
 * the row's server index, not its on-screen position. Widgets are rebuilt from scratch on init and
 * on every page change, and the quantities array mirrors the visible slots so perform can read the
 * box beside the clicked button. render draws the panel and row backgrounds first, then the
 * widgets, then the text labels.
 */
package com.zalletec.rangeseconomy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Player-shop storefront listing shop rows with buy or set-price controls. */
public final class ShopScreen extends Screen {
    /**
     * serverIndex is the number before the first '|' of a payload line and is sent back unchanged
     * in commands; itemAndPrice and stock are the two display halves of the rest of the line.
     */
    private record Row(int serverIndex, String itemAndPrice, String stock) {}

    /**
     * owner is true only when the payload starts with its marker line; the other three flags match
     * their marker followed by a newline anywhere in the payload.
     */
    private final boolean owner, adminShop, adminCanManage, operator;
    private final List<Row> rows = new ArrayList<>();
    private final EditBox[] quantities = new EditBox[4];
    private int page = 0;
    private String status = "";

    public ShopScreen(String payload) {
        super(Component.literal("Range's Economy - Player Shop"));
        this.owner = payload.startsWith("@shopOwner\n");
        this.adminShop = payload.contains("@adminShop\n");
        this.adminCanManage = payload.contains("@adminCanManage\n");
        this.operator = payload.contains("@operator\n");
        // Rows look like "3|Diamond - 50 | Stock: 12", giving index 3, item text "Diamond - 50"
        // and stock "Stock: 12"; marker lines are skipped, and so are lines with no '|' or nothing
        // before it.
        for (String line : payload.split("\\n")) {
            if (line.isBlank() || line.equals("@shopOwner") || line.equals("@adminShop") || line.equals("@adminCanManage") || line.equals("@operator")) continue;
            int separator = line.indexOf('|');
            if (separator <= 0) continue;
            try {
                int index = Integer.parseInt(line.substring(0, separator));
                String display = line.substring(separator + 1);
                // lastIndexOf splits at the final stock marker, so an earlier " | Stock: " inside
                // the item text stays in the item half.
                int stockMarker = display.lastIndexOf(" | Stock: ");
                rows.add(new Row(index, stockMarker >= 0 ? display.substring(0, stockMarker) : display,
                    stockMarker >= 0 ? display.substring(stockMarker + " | ".length()) : "Stock unavailable"));
            } catch (NumberFormatException ignored) {}
        }
    }

    /**
     * Commands go without a leading slash, and nothing is sent while there is no connection.
     */
    private void command(String command) {
        if (minecraft.getConnection() != null) minecraft.getConnection().sendCommand(command);
    }

    @Override protected void init() { rebuild(); }

    /**
     * clearWidgets first so repeated rebuilds never stack duplicate boxes or buttons; the panel is
     * 590 wide and centred, e.g. width 854 gives left 132.
     */
    private void rebuild() {
        clearWidgets();
        int left = width / 2 - 295;
        int top = height / 2 - 130;
        for (int row = 0; row < 4; row++) {
            // Slots past the last row stay null, which makes perform ignore them.
            quantities[row] = null;
            int rowIndex = page * 4 + row;
            if (rowIndex >= rows.size()) continue;
            final int visibleRow = row;
            int buttonY = top + 50 + row * 45;
            // The box and button share one y per slot, 45 pixels apart, matching the row
            // backgrounds drawn in render.
            EditBox value = new EditBox(font, left + 419, buttonY - 4, 76, 20,
                Component.literal(owner ? "Unit price" : "Quantity"));
            value.setFilter(text -> text.matches("[0-9]*"));
            // 18 digits always fit in a long, so the price parse cannot overflow; quantities allow
            // 4 digits and are range-checked in perform.
            value.setMaxLength(owner ? 18 : 4);
            value.setValue(owner ? "" : "1");
            value.setHint(Component.literal(owner ? "Price" : "Qty"));
            quantities[row] = value;
            addRenderableWidget(value);
            addRenderableWidget(Button.builder(Component.literal(owner ? "Set price" : "Buy"),
                button -> perform(visibleRow)).bounds(left + 501, buttonY - 4, 74, 20).build());
        }

        addRenderableWidget(Button.builder(Component.literal("< Previous"), button -> {
            page = Math.max(0, page - 1); rebuild();
        }).bounds(left + 15, top + 228, 95, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Next >"), button -> {
            // Clamps to the last page index (size-1)/4, e.g. 9 rows give pages 0 to 2; with no
            // rows the page stays 0.
            page = Math.min(Math.max(0, (rows.size() - 1) / 4), page + 1); rebuild();
        }).bounds(left + 116, top + 228, 78, 20).build());
        // A non-owner on an admin shop refreshes with browse; everyone else refreshes with view.
        addRenderableWidget(Button.builder(Component.literal("Refresh"), button ->
            command(adminShop && !owner ? "range shop browse" : "range shop view"))
            .bounds(left + 486, top + 228, 90, 20).build());

        if (owner) {
            addRenderableWidget(Button.builder(Component.literal("Open 54-slot inventory"), button -> command("range shop inventory"))
                .bounds(left + 230, top + 228, 174, 20).build());
        }
        // This and the two buttons below share one spot, but their conditions exclude each other,
        // so at most one appears.
        if (adminShop && owner) {
            addRenderableWidget(Button.builder(Component.literal("Buy as customer"), button -> command("range shop browse"))
                .bounds(left + 230, top + 251, 174, 20).build());
        }
        if (adminShop && !owner && adminCanManage) {
            addRenderableWidget(Button.builder(Component.literal("Manage as admin"), button -> command("range shop view"))
                .bounds(left + 230, top + 251, 174, 20).build());
        }
        if (operator && !adminShop) {
            addRenderableWidget(Button.builder(Component.literal("Make Admin Shop"), button -> {
                command("range shop admin");
                // The status text is local only; no reply from the server updates it.
                status = "Converting to server admin shop...";
            }).bounds(left + 230, top + 251, 174, 20).build());
        }
    }

    private void perform(int visibleRow) {
        // The row is recomputed from the current page, so a click always maps to the row now
        // shown.
        int rowIndex = page * 4 + visibleRow;
        if (rowIndex >= rows.size() || quantities[visibleRow] == null) return;
        String value = quantities[visibleRow].getValue();
        try {
            if (owner) {
                long price = Long.parseLong(value);
                // Zero and negative prices are routed through the same catch as unparsable text,
                // including an empty box.
                if (price <= 0) throw new NumberFormatException();
                command("range shop setprice " + rows.get(rowIndex).serverIndex + " " + price);
            } else {
                int quantity = Integer.parseInt(value);
                // The filter already blocks signs, so this mainly enforces the upper bound, e.g.
                // "3000" is rejected.
                if (quantity < 1 || quantity > 2304) throw new NumberFormatException();
                command("range shop buy " + rows.get(rowIndex).serverIndex + " " + quantity);
            }
            status = "Request sent. The server will check current stock, price and payment.";
        } catch (NumberFormatException ex) {
            status = owner ? "Enter a positive unit price." : "Enter a quantity from 1 to 2304.";
        }
    }

    /** Screen.render draws the background too; render draws it once, before its own panel. */
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = width / 2 - 295;
        int top = height / 2 - 130;
        // The panel grows from 260 to 284 pixels high when the second button row at top+251 may be
        // shown.
        graphics.fill(left, top, left + 590, top + (adminShop || operator ? 284 : 260), 0xFF202D39);
        for (int i = 0; i < 4; i++) {
            int rowIndex = page * 4 + i; if (rowIndex >= rows.size()) break;
            int y = top + 48 + i * 45;
            graphics.fill(left + 10, y - 5, left + 408, y + 33, 0xFF304050);
        }
        // Widgets are drawn over the panel fills, and the labels after this call sit on top of
        // everything.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, adminShop
                ? (owner ? "ADMIN SHOP - SERVER PRICES" : "ADMIN SHOP - CUSTOMER MARKET")
                : (owner ? "PLAYER SHOP - OWNER PRICES" : "PLAYER SHOP - CUSTOMER MARKET"),
            left + 15, top + 12, 0xFFFFFFFF, true);
        graphics.drawString(font, owner
                ? "Stock items in the chest; set a price for each item type."
                : "Type how many to buy; stock and price are checked at checkout.", left + 15, top + 29, 0xFFD7E8F2, false);
        graphics.drawString(font, owner ? "UNIT PRICE" : "QUANTITY", left + 424, top + 37, 0xFFE3EDF5, false);
        for (int row = 0; row < 4; row++) {
            int rowIndex = page * 4 + row; if (rowIndex >= rows.size()) break;
            Row value = rows.get(rowIndex);
            int y = top + 48 + row * 45;
            String text = value.itemAndPrice;
            // Long item text is cut to 362 pixels rather than 375, leaving room for the appended
            // ellipsis.
            if (font.width(text) > 375) text = font.plainSubstrByWidth(text, 362) + "...";
            graphics.drawString(font, text, left + 16, y, 0xFFFFFFFF, true);
            graphics.drawString(font, value.stock, left + 16, y + 14, 0xFF9FF0BF, false);
        }
        // The page count is the row count divided by four, rounded up, e.g. 9 rows give 3 pages;
        // with no rows it still shows 1.
        graphics.drawString(font, "Page " + (page + 1) + " / " + Math.max(1, (rows.size() + 3) / 4),
            left + 14, top + 214, 0xFFE2EDF7, false);
        if (!status.isBlank()) graphics.drawString(font, font.width(status) > 370 ? font.plainSubstrByWidth(status, 350) + "..." : status,
            left + 205, top + 214, 0xFFFFDF8A, false);
    }

    @Override public boolean isPauseScreen() { return false; }
}
