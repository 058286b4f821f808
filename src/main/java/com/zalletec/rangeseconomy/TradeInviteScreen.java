/*
 * Lists the other living, non-spectator players within 8 blocks, sorted by name ignoring case, as
 * up to seven buttons per page. Clicking one sends a trade command naming that player and returns
 * to the screen that opened this one. The player list is read again on every init and every
 * render, so paging and refresh clear all widgets and call init again. The offset is clamped on
 * each build because players can come and go between builds.
 */
package com.zalletec.rangeseconomy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Nearby-player picker. Selecting a player sends a trade request command
 * and returns to the previous screen.
 */
public final class TradeInviteScreen extends Screen {
    private static final int PAGE_SIZE = 7;
    private final Screen previous;
    private int offset = 0;
    private String status = "Select a player within 8 blocks.";

    public TradeInviteScreen(Screen previous) {
        super(Component.literal("Range's Economy - Player Trade"));
        this.previous = previous;
    }

    /**
     * Compares squared distance with 64 to avoid a square root, which means 8 blocks; the list is
     * empty while there is no level or local player.
     */
    private List<Player> nearbyPlayers() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return List.of();
        List<Player> players = new ArrayList<>();
        for (Player player : minecraft.level.players()) {
            if (player == minecraft.player || !player.isAlive() || player.isSpectator()) continue;
            if (minecraft.player.distanceToSqr(player) <= 64.0D) players.add(player);
        }
        players.sort(Comparator.comparing(player -> player.getName().getString(), String.CASE_INSENSITIVE_ORDER));
        return players;
    }

    private void rebuild() {
        clearWidgets();
        init();
    }

    @Override protected void init() {
        List<Player> players = nearbyPlayers();
        // The offset is an index into the sorted list, not a page number, e.g. 10 players and
        // offset 7 clamp to 3, showing the last seven.
        int maxOffset = Math.max(0, players.size() - PAGE_SIZE);
        offset = Math.max(0, Math.min(offset, maxOffset));
        int center = width / 2;
        // At least 42 keeps the first button below the title lines drawn at 18 and 30.
        int firstY = Math.max(42, height / 2 - 105);
        int end = Math.min(players.size(), offset + PAGE_SIZE);
        // The loop only runs when nearbyPlayers found someone, which requires minecraft.player to
        // be set, so the distance call below has a player.
        for (int index = offset; index < end; index++) {
            Player player = players.get(index);
            String name = player.getName().getString();
            // The distance is rounded up to whole blocks, e.g. 3.2 shows as 4m.
            int blocks = (int) Math.ceil(Math.sqrt(minecraft.player.distanceToSqr(player)));
            addRenderableWidget(Button.builder(Component.literal(name + "  (" + blocks + "m)"), button -> {
                Minecraft client = Minecraft.getInstance();
                if (client.getConnection() != null) client.getConnection().sendCommand("range trade " + name);
                status = "Trade request sent to " + name + ".";
                client.setScreen(previous);
            }).bounds(center - 110, firstY + (index - offset) * 24, 220, 20).build());
        }

        // Navigation sits below a full page of seven slots, so its buttons stay put however many
        // players are listed.
        int navigationY = firstY + PAGE_SIZE * 24 + 5;
        addRenderableWidget(Button.builder(Component.literal("Previous"), button -> {
            offset = Math.max(0, offset - PAGE_SIZE);
            rebuild();
        }).bounds(center - 110, navigationY, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Refresh"), button -> {
            status = "Nearby player list refreshed.";
            rebuild();
        }).bounds(center - 35, navigationY, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Next"), button -> {
            // Next reads the list again and stops at the offset that shows the final seven, so the
            // last page can overlap the previous one.
            offset = Math.min(Math.max(0, nearbyPlayers().size() - PAGE_SIZE), offset + PAGE_SIZE);
            rebuild();
        }).bounds(center + 40, navigationY, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(center - 55, navigationY + 28, 110, 20).build());
    }

    /** Screen.render draws the background too; render draws it once, before its text. */
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int center = width / 2;
        List<Player> players = nearbyPlayers();
        graphics.drawCenteredString(font, "PLAYER TRADE", center, 18, 0xFFFFFF);
        graphics.drawCenteredString(font, "Items + carried money | both players must confirm", center, 30, 0xFFCCCCCC);
        if (players.isEmpty()) graphics.drawCenteredString(font, "No other players are currently within 8 blocks.", center, 55, 0xFFFFAA66);
        graphics.drawCenteredString(font, status, center, height - 18, 0xFFCCCCCC);
        // Text is drawn before the widgets, so the buttons appear on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Closing returns to the opening screen instead of leaving the GUI.
     */
    @Override public void onClose() { Minecraft.getInstance().setScreen(previous); }
    @Override public boolean isPauseScreen() { return false; }
}
