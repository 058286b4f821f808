/*
 * A client screen that shows a snapshot of auction or player-shop entries five per page and turns
 * button presses into chat commands sent to the server. The constructor parses the
 * newline-separated snapshot into entries and the ownOnly and shopOwner flags before init runs, so
 * init can pick its buttons from those flags. refreshRows rebuilds the per-row buttons on each
 * page change, and action and list read the price and quantity boxes to build commands. render
 * draws the panel and row backgrounds, then the widgets, then the text on top; entries never
 * change after construction.
 */
package com.zalletec.rangeseconomy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CommerceScreen extends Screen {
    /**
     * Selects auction-house mode or player-shop mode; this picks the title, the commands sent,
     * which row buttons appear and how row text is split and drawn.
     */
    private final boolean auction;
    private boolean ownOnly;
    private boolean shopOwner;
    /**
     * Each entry is expected as "id|display text"; the part before the first '|' is what commands
     * send back to the server.
     */
    private final List<String> entries = new ArrayList<>();
    private EditBox price;
    private EditBox quantity;
    /**
     * Zero-based page index; page p shows entries p*5 through p*5+4.
     */
    private int page;
    /**
     * Holds the current row buttons so refreshRows can remove them before adding new ones; without
     * it, buttons from earlier pages would stay on screen.
     */
    private final List<Button> rowButtons = new ArrayList<>();
    /**
     * Feedback text drawn under the panel; blank means nothing is drawn.
     */
    private String status = "";

    public CommerceScreen(boolean auction, String snapshot) {
        super(Component.literal(auction ? "Range's Economy - Auction House" : "Range's Economy - Player Shop"));
        this.auction = auction;
        setSnapshot(snapshot);
    }

    private void setSnapshot(String snapshot) {
        entries.clear();
        for (String line : snapshot.split("\\n")) {
            if (line.equals("@mine")) ownOnly = true;
            else if (line.equals("@shopOwner")) shopOwner = true;
            else if (!line.isBlank()) entries.add(line);
        }
    }
    private void command(String cmd) {
        // With no connection the command is dropped without any message; commands are sent without
        // a leading slash.
        if (Minecraft.getInstance().getConnection() != null) Minecraft.getInstance().getConnection().sendCommand(cmd);
    }

    @Override protected void init() {
        // Panel origin that centres a 370 by 230 area; refreshRows and render compute the same
        // origin.
        int x = width / 2 - 185;
        int y = height / 2 - 115;
        price = new EditBox(font, x + 45, y + 174, 72, 18, Component.literal("Price"));
        // Only digits pass, but an empty box is allowed, so later parsing can still throw
        // NumberFormatException.
        price.setFilter(s -> s.matches("[0-9]*"));
        price.setMaxLength(10);
        price.setHint(Component.literal("Price"));
        addRenderableWidget(price);
        quantity = new EditBox(font, x + 125, y + 174, 55, 18, Component.literal("Count"));
        quantity.setFilter(s -> s.matches("[0-9]*"));
        quantity.setMaxLength(4);
        quantity.setValue("1");
        addRenderableWidget(quantity);
        if (auction && !ownOnly) addRenderableWidget(Button.builder(Component.literal("List held item"), b -> list()).bounds(x + 190, y + 173, 113, 20).build());
        if (!auction && shopOwner) addRenderableWidget(Button.builder(Component.literal("Open 54-slot stock"), b -> command("range shop inventory")).bounds(x + 185, y + 173, 119, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> command(auction ? (ownOnly ? "range myauctions" : "range commerce open auction") : "range shop view")).bounds(x + 307, y + 173, 64, 20).build());
        addRenderableWidget(Button.builder(Component.literal("<"), b -> { page = Math.max(0, page - 1); refreshRows(); }).bounds(x, y + 199, 24, 20).build());
        // The last page index is (size-1)/5; with 12 entries that is 11/5 = 2, so pages 0 to 2.
        // With no entries, Java division of -1 by 5 gives 0.
        addRenderableWidget(Button.builder(Component.literal(">"), b -> { page = Math.min(Math.max(0, (entries.size() - 1) / 5), page + 1); refreshRows(); }).bounds(x + 347, y + 199, 24, 20).build());
        refreshRows();
    }

    /**
     * Row y starts 32 below the panel top in steps of 27, so the buttons line up with the row
     * fills that render draws at 31 plus i*27.
     */
    private void refreshRows() {
        for (Button old : rowButtons) removeWidget(old);
        rowButtons.clear();
        for (int i = 0; i < 5; i++) {
            // Effectively final copy for the lambdas; they read page when clicked, which still
            // matches because the rows are rebuilt on every page change.
            int iRow = i;
            int x = width / 2 - 185;
            int y = height / 2 - 115 + 32 + i * 27;
            if (page * 5 + i >= entries.size()) continue;
            // Status comes from substring markers anywhere in the row text, not from a separate
            // field.
            boolean expired = auction && entries.get(page * 5 + i).contains(" EXPIRED");
            boolean owned = auction && entries.get(page * 5 + i).contains(" YOUR LISTING");
            if (auction) {
                // Other players' live listings get Buy, the player's own get Cancel or Reclaim,
                // and an expired listing that is not the player's gets no button.
                if (!expired && !owned) rowButtons.add(addRenderableWidget(Button.builder(Component.literal("Buy"), b -> action(page * 5 + iRow, "buy")).bounds(x + 243, y, 55, 20).build()));
                if (owned) rowButtons.add(addRenderableWidget(Button.builder(Component.literal(expired ? "Reclaim" : "Cancel"), b -> action(page * 5 + iRow, expired ? "reclaim" : "cancel")).bounds(x + 301, y, 70, 20).build()));
            } else {
                if (shopOwner) {
                    rowButtons.add(addRenderableWidget(Button.builder(Component.literal("Set price"), b -> action(page * 5 + iRow, "setprice")).bounds(x + 301, y, 70, 20).build()));
                } else {
                    rowButtons.add(addRenderableWidget(Button.builder(Component.literal("Buy"), b -> action(page * 5 + iRow, "buy")).bounds(x + 301, y, 70, 20).build()));
                }
            }
        }
    }

    private void action(int index, String action) {
        // Guards against an index past the end of entries.
        if (index >= entries.size()) return; String line = entries.get(index);
        if (auction) {
            int sep = line.indexOf('|');
            // sep below 1 rejects a line with no '|' or with an empty id before it.
            if (sep < 1) return; command("range auction " + action + " " + line.substring(0, sep));
        } else {
            int sep = line.indexOf('|');
            if (sep < 1) return;
            String item = line.substring(0, sep);
            try {
                if (action.equals("setprice")) {
                    // Parsed as long, so the full 10-digit box fits; an empty box throws and shows
                    // the error status.
                    long amount = Long.parseLong(price.getValue());
                    // Thrown on purpose so zero reuses the same catch and message as unparsable
                    // input.
                    if (amount < 1) throw new NumberFormatException();
                    command("range shop setprice " + item + " " + amount);
                } else if (action.equals("buy")) {
                    int count = Integer.parseInt(quantity.getValue());
                    if (count < 1 || count > 2304) throw new NumberFormatException();
                    command("range shop buy " + item + " " + count);
                }
            } catch (NumberFormatException ex) {
                status = "Enter a positive price or quantity (1-2304).";
                return;
            }
        }
        // Reached after any auction command or any shop action that was not rejected by the catch.
        status = "Request sent. Server will refresh stock and prices.";
    }

    private void list() {
        try {
            // Price is parsed as int here, so a 10-digit value such as 3000000000 overflows,
            // throws, and shows the error status.
            int p = Integer.parseInt(price.getValue()); int q = Integer.parseInt(quantity.getValue());
            if (p < 1 || q < 1 || q > 64) throw new NumberFormatException();
            // In auction mode this sends "range auction sell <price> <count>".
            command("range " + (auction ? "auction sell " : "shop stock ") + p + " " + q);
            status = "Listing requested. Press Refresh.";
        } catch (NumberFormatException e) {
            status = "Enter a positive price and a quantity from 1 to 64.";
        }
    }

    /** Screen.render draws the background too; render draws it once, before its own panel. */
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn here because the override above is empty; this fixes the order: background, panel,
        // row fills, widgets, text.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int x = width / 2 - 185, y = height / 2 - 115;
        g.fill(x - 10, y - 10, x + 381, y + 232, 0xff202d39);
        for (int i = 0; i < 5; i++) {
            int idx = page * 5 + i; if (idx >= entries.size()) break; int rowY = y + 31 + i * 27;
            g.fill(x - 2, rowY, x + 371, rowY + 24, 0xff304050);
        }
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, x, y, 0xffffffff, true);
        // Page count is the ceiling of size/5 with a minimum of 1: 11 entries give (11+4)/5 = 3,
        // and no entries gives "Page 1 / 1".
        g.drawString(font, "Page " + (page + 1) + " / " + Math.max(1, (entries.size() + 4) / 5), x + 140, y + 14, 0xffe1ebf5, false);
        for (int i = 0; i < 5; i++) {
            int idx = page * 5 + i; if (idx >= entries.size()) break; String line = entries.get(idx);
            int bar = line.indexOf('|');
            String display = bar >= 0 ? line.substring(bar + 1) : line;
            if (!auction) {
                // Shop rows are split at the last " | Stock: " into a name line and a stock line;
                // substring(stockMarker + 3) drops the leading " | " so the line reads "Stock:
                // ...".
                int stockMarker = display.lastIndexOf(" | Stock: ");
                String name = stockMarker >= 0 ? display.substring(0, stockMarker) : display;
                String stock = stockMarker >= 0 ? display.substring(stockMarker + 3) : "";
                // Names wider than 280 pixels are cut to 266 so the ellipsis fits before the row
                // button at x+301.
                if (font.width(name) > 280) name = font.plainSubstrByWidth(name, 266) + "...";
                g.drawString(font, name, x + 3, y + 35 + i * 27, 0xffffffff, true);
                g.drawString(font, stock, x + 3, y + 47 + i * 27, 0xff9ff0bf, false);
            } else {
                // Auction text is cut at a smaller width because the Buy button starts at x+243.
                if (font.width(display) > 235) display = font.plainSubstrByWidth(display, 220) + "...";
                g.drawString(font, display, x + 3, y + 38 + i * 27, 0xffffffff, true);
            }
        }
        g.drawString(font, auction ? (ownOnly ? "Your listings: cancel or reclaim from anywhere." : "Hold an item to list an auction.") : (shopOwner ? "Put items in the 54-slot stock, then enter a price and set it above." : "Select an item; type the quantity to buy. Stock updates after checkout."), x, y + 158, 0xffd2dfeb, false);
        if (!status.isBlank()) g.drawString(font, status, x + 27, y + 204, 0xffffdf8a, false);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
