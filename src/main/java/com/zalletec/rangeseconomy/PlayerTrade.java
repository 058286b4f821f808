/*
 * Runs server-side trades between two players: an invitation, sent by command or by sneak-clicking
 * a player with an empty main hand, is stored against the target, and accepting it builds one
 * Session shared by both players and opens a TradeMenu for each side. Clicks in a TradeMenu are
 * routed to Session methods that edit that side's offered item copies, money offer or
 * confirmation, and each such edit clears both confirmations and redraws both menus. When both
 * sides confirm, complete() rechecks wallets, source slots and free space on copies of both
 * inventories, exchanges money through EconomyData, then writes the copies back. The static maps
 * are shared state keyed by player UUID, and both participants map to the same Session until
 * cancellation or completion removes them.
 */
package com.zalletec.rangeseconomy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Server-authoritative player trading.
 *
 * A player invites a nearby player with /range trade <player>. Both players open a 54-slot
 * trading GUI. Each side places up to 14 inventory items in its offer area,
 * modifies its own money offer, and may confirm independently. Death,
 * disconnection, distance, or closing either screen cancel the session; inventory
 * changes reset the confirmations. Completion transfers offered items directly to
 * the other player.
 */
public final class PlayerTrade {

    private PlayerTrade() {
    }

    /**
     * Each active trader's UUID maps to its Session, so both participants point at the same
     * object; removals use remove(key, value), so they only drop entries that still point at the
     * session being closed.
     */
    private static final Map<UUID, Session> sessions = new HashMap<>();

    /**
     * Pending invitations keyed by the invited player's UUID, with the inviter's UUID as value; a
     * target holds at most one, and a newer invite from the same sender overwrites it.
     */
    private static final Map<UUID, UUID> invitations = new HashMap<>();

    /**
     * Epoch milliseconds at which each pending invitation was stored, keyed like invitations;
     * accept refuses entries older than INVITATION_TIMEOUT_MS.
     */
    private static final Map<UUID, Long> invitationTimes = new HashMap<>();

    private static final long INVITATION_TIMEOUT_MS = 60_000L;

    /**
     * Per-sender gap between invites that pass the nearby and session checks; an invite at 10000
     * ms followed by one at 12000 ms gives 2000 < 3000 and is refused.
     */
    private static final long INVITATION_COOLDOWN_MS = 3_000L;

    /**
     * Time of each sender's last counted invite, cleared when that player logs out.
     */
    private static final Map<UUID, Long> lastInvitation = new HashMap<>();

    /**
     * Grid indices, computed as row * 9 + column, for the viewer's own offer: columns 1 to 7 of
     * rows 1 and 2, so 10 is row 1 column 1. Position i here shows offers[side][i].
     */
    private static final int[] OFFER_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25
    };

    /**
     * Same layout in rows 4 and 5 (37 = 4 * 9 + 1) for the other side's offer; clicks on these
     * slots do nothing.
     */
    private static final int[] OTHER_SLOTS = {
            37, 38, 39, 40, 41, 42, 43,
            46, 47, 48, 49, 50, 51, 52
    };

    private static void say(ServerPlayer p, String message) {
        p.sendSystemMessage(Component.literal(message));
    }

    /**
     * Builds a display-only stack whose custom name carries the label, used for the buttons and
     * status tiles.
     */
    private static ItemStack icon(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    /**
     * Requires both players alive, neither a spectator, the same level, and a squared distance of
     * at most 64, which is within 8 blocks; comparing squares avoids a square root.
     */
    private static boolean nearby(ServerPlayer a, ServerPlayer b) {
        return a.isAlive() && b.isAlive()
                && !a.isSpectator()
                && !b.isSpectator()
                && a.serverLevel() == b.serverLevel()
                && a.distanceToSqr(b) <= 64.0D;
    }

    private static Session session(ServerPlayer p) {
        return sessions.get(p.getUUID());
    }

    /**
     * Records sender as the target's pending inviter after refusing self-invites, players too far
     * apart or already trading, senders inside their cooldown, and targets holding another
     * sender's unexpired invite.
     */
    private static void invite(ServerPlayer sender, ServerPlayer target) {
        if (sender == target || !nearby(sender, target)
                || session(sender) != null || session(target) != null) {
            say(sender, "Both players must be nearby and not already trading.");
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastInvitation.getOrDefault(sender.getUUID(), 0L)
                < INVITATION_COOLDOWN_MS) {
            say(sender, "Wait before sending another trade request.");
            return;
        }
        // The cooldown stamp is stored before the pending-invite check, so an attempt refused
        // there still starts the 3-second wait.
        lastInvitation.put(sender.getUUID(), now);
        // Only a different sender's invitation younger than 60 s blocks. For example, A invites C
        // at 0 ms, B's invite at 30000 ms is refused, and B's invite at 61000 ms replaces A's.
        UUID prior = invitations.get(target.getUUID());
        if (prior != null && !prior.equals(sender.getUUID())
                && now - invitationTimes.getOrDefault(target.getUUID(), 0L)
                < INVITATION_TIMEOUT_MS) {
            say(sender, "That player already has a pending trade request.");
            return;
        }
        invitations.put(target.getUUID(), sender.getUUID());
        invitationTimes.put(target.getUUID(), System.currentTimeMillis());
        say(sender, "Trade request sent to " + target.getName().getString() + ".");
        say(target, sender.getName().getString()
                + " wants to trade. Use /range trade accept or /range trade decline.");
    }

    /**
     * Both entries are removed before any check, so every accept attempt, successful or not,
     * consumes the invitation.
     */
    private static void accept(ServerPlayer target) {
        UUID from = invitations.remove(target.getUUID());
        Long sentAt = invitationTimes.remove(target.getUUID());
        // A missing timestamp, meaning no invitation, also gets the expired message. With sentAt
        // 1000 and now 62000 the age is 61000 > 60000, so it has expired; an age of exactly 60000
        // still passes.
        if (sentAt == null || System.currentTimeMillis() - sentAt
                > INVITATION_TIMEOUT_MS) {
            say(target, "Trade request expired. Ask the other player to send a new one.");
            return;
        }
        // The inviter is looked up by UUID in the server's player list and is null if offline,
        // which the next check rejects.
        ServerPlayer sender = from == null
                ? null
                : target.serverLevel().getServer().getPlayerList().getPlayer(from);
        if (sender == null || !nearby(sender, target)
                || session(sender) != null || session(target) != null) {
            say(target, "No valid nearby trade request.");
            return;
        }
        // Both UUIDs are mapped before the menus open, so stillValid's identity checks already
        // hold while the menus are built.
        Session s = new Session(sender, target);
        sessions.put(sender.getUUID(), s);
        sessions.put(target.getUUID(), s);
        s.open();
    }

    @SubscribeEvent
    public static void onPlayerTradeInteract(
            PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer sender)
                || !(event.getTarget() instanceof ServerPlayer target)) {
            return;
        }
        // Entity interaction fires once per hand; acting only on the main hand sends a single
        // invite per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!sender.isShiftKeyDown() || !sender.getMainHandItem().isEmpty()) {
            return;
        }
        // Cancelling with SUCCESS stops the normal interaction with the clicked player from
        // running as well.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        invite(sender, target);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Registers /range trade <player>, plus accept, decline and cancel; each handler returns 1
        // whatever the outcome and reports through chat.
        event.getDispatcher().register(Commands.literal("range")
                .then(Commands.literal("trade")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> {
                                    invite(
                                            c.getSource().getPlayerOrException(),
                                            EntityArgument.getPlayer(c, "player")
                                    );
                                    return 1;
                                }))
                        .then(Commands.literal("accept")
                                .executes(c -> {
                                    accept(c.getSource().getPlayerOrException());
                                    return 1;
                                }))
                        .then(Commands.literal("decline")
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().getPlayerOrException();
                                    // Declining drops whatever invitation targets the caller; the
                                    // inviter gets no message.
                                    invitations.remove(p.getUUID());
                                    invitationTimes.remove(p.getUUID());
                                    say(p, "Trade request declined.");
                                    return 1;
                                }))
                        .then(Commands.literal("cancel")
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().getPlayerOrException();
                                    // Outside a trade this does nothing.
                                    Session s = session(p);
                                    if (s != null) {
                                        s.cancel("Trade canceled.");
                                    }
                                    return 1;
                                }))
                )
        );
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Cancels the leaver's session, clears their received invitation and cooldown, then scans
        // the values for invitations they sent to others.
        UUID id = player.getUUID();
        Session active = sessions.get(id);
        if (active != null) {
            active.cancel("Trade canceled: a player disconnected.");
        }
        invitations.remove(id);
        invitationTimes.remove(id);
        lastInvitation.remove(id);
        Iterator<Map.Entry<UUID, UUID>> it = invitations.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, UUID> entry = it.next();
            if (entry.getValue().equals(id)) {
                invitationTimes.remove(entry.getKey());
                // Removing through the iterator lets entries be dropped during the scan without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }

    /**
     * State of one trade; every array is indexed by side, where 0 is the inviter and 1 is the
     * accepting player.
     */
    private static final class Session {

        final ServerPlayer[] players;

        /**
         * Up to 14 copies of offered stacks per side, with EMPTY marking a free entry; the real
         * items stay in the inventory until completion.
         */
        final ItemStack[][] offers = {new ItemStack[14], new ItemStack[14]};

        /**
         * Inventory slot each offer entry was copied from; only meaningful while the matching
         * offers entry is non-empty.
         */
        final int[][] sources = {new int[14], new int[14]};

        /**
         * Money offered by each side, kept between 0 and that player's wallet as read when the
         * amount last changed.
         */
        final long[] money = {0L, 0L};

        final boolean[] accepted = {false, false};

        /**
         * Filled by the menu factory in open(); a slot stays null until that player's menu is
         * built.
         */
        final TradeMenu[] menus = new TradeMenu[2];

        /**
         * Set by cancel or by successful completion; it stops redraws and makes clicks no-ops.
         */
        boolean closed;

        Session(ServerPlayer a, ServerPlayer b) {
            players = new ServerPlayer[]{a, b};
            for (int i = 0; i < 2; i++) {
                Arrays.fill(offers[i], ItemStack.EMPTY);
            }
        }

        int side(ServerPlayer p) {
            return p == players[0] ? 0 : 1;
        }

        /**
         * The lambda captures side, a per-iteration copy of i, and stores each built menu in
         * menus[side]; the title names the other player.
         */
        void open() {
            for (int i = 0; i < 2; i++) {
                int side = i;
                players[i].openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> {
                            TradeMenu menu = new TradeMenu(id, inv, this, side);
                            menus[side] = menu;
                            return menu;
                        },
                        Component.literal("Trade with "
                                + players[1 - i].getName().getString())
                ));
            }
            // Redraw once both menus exist so each shows the other side's state.
            refresh();
        }

        void refresh() {
            if (closed) {
                return;
            }
            for (TradeMenu menu : menus) {
                if (menu != null) {
                    menu.refresh();
                }
            }
        }

        /**
         * True only while each player's current container is this session's own menu, so switching
         * to any other screen makes it false.
         */
        boolean menusOpen() {
            return players[0].containerMenu == menus[0]
                    && players[1].containerMenu == menus[1]
                    && menus[0] != null
                    && menus[1] != null;
        }

        void reset() {
            accepted[0] = false;
            accepted[1] = false;
        }

        /**
         * Idempotent through closed. Setting closed before closeContainer means TradeMenu.removed
         * sees the session closed and does not cancel a second time.
         */
        void cancel(String reason) {
            if (closed) {
                return;
            }
            closed = true;
            for (ServerPlayer p : players) {
                PlayerTrade.sessions.remove(p.getUUID(), this);
                PlayerTrade.say(p, reason);
                if (p.containerMenu instanceof TradeMenu) {
                    p.closeContainer();
                }
            }
        }

        boolean stillValid() {
            return !closed
                    && PlayerTrade.nearby(players[0], players[1])
                    && PlayerTrade.sessions.get(players[0].getUUID()) == this
                    && PlayerTrade.sessions.get(players[1].getUUID()) == this;
        }

        /**
         * Overflow from addExact is ignored. The result must stay between 0 and the current
         * wallet: with 50 offered and a wallet of 120, +100 gives 150 and is refused, while −100
         * gives −50 and is refused too.
         */
        void changeMoney(int side, long delta) {
            if (!stillValid() || !menusOpen()) {
                cancel("Trade ended: a player left the trade.");
                return;
            }
            long next;
            try {
                next = Math.addExact(money[side], delta);
            } catch (ArithmeticException overflow) {
                return;
            }
            // The wallet is read again on every change, so the cap follows the current balance.
            long wallet = EconomyData.get(players[side].serverLevel().getServer())
                    .wallet(players[side].getUUID());
            if (delta > 0 && next < money[side] || next < 0 || next > wallet) {
                return;
            }
            money[side] = next;
            reset();
            refresh();
        }

        /**
         * Offers a copy of the whole stack in one main-inventory slot; nothing happens while the
         * cursor holds an item, for an empty slot, for a slot already offered, or when all 14
         * entries are in use.
         */
        void select(int side, int invSlot) {
            if (!stillValid() || !menusOpen()) {
                cancel("Trade ended: a player left the trade.");
                return;
            }
            if (invSlot < 0 || invSlot >= Inventory.INVENTORY_SIZE
                    || !players[side].containerMenu.getCarried().isEmpty()) {
                return;
            }
            ItemStack stack = players[side].getInventory().getItem(invSlot);
            if (stack.isEmpty()) {
                return;
            }
            for (int i = 0; i < 14; i++) {
                if (!offers[side][i].isEmpty() && sources[side][i] == invSlot) {
                    return;
                }
            }
            for (int i = 0; i < 14; i++) {
                if (offers[side][i].isEmpty()) {
                    offers[side][i] = stack.copy();
                    sources[side][i] = invSlot;
                    reset();
                    refresh();
                    return;
                }
            }
        }

        void remove(int side, int index) {
            if (index < 0 || index >= 14 || offers[side][index].isEmpty()) {
                return;
            }
            offers[side][index] = ItemStack.EMPTY;
            reset();
            refresh();
        }

        /**
         * Before recording the confirmation, every offered entry of both sides is compared with
         * its current source slot using ItemStack.matches, which covers item, count and
         * components.
         */
        void confirm(int side) {
            if (!stillValid() || !menusOpen()) {
                cancel("Trade ended: a player left the trade.");
                return;
            }
            if (!players[side].containerMenu.getCarried().isEmpty()) {
                return;
            }
            for (int owner = 0; owner < 2; owner++) {
                for (int i = 0; i < 14; i++) {
                    if (!offers[owner][i].isEmpty() && !ItemStack.matches(
                            players[owner].getInventory().getItem(sources[owner][i]),
                            offers[owner][i]
                    )) {
                        reset();
                        refresh();
                        PlayerTrade.say(players[owner],
                                "Your offered inventory changed. Remove and re-add the affected item.");
                        return;
                    }
                }
            }
            accepted[side] = true;
            refresh();
            // The second confirmation triggers completion at once.
            if (accepted[0] && accepted[1]) {
                complete();
            }
        }

        /**
         * Simulates adding incoming to a slot array, first topping up matching stacks to min(item
         * maximum, inventory maximum), then filling empty slots. Adding 40 arrows beside a slot of
         * 50 (maximum 64) puts 14 there and 26 in the first empty slot. It mutates the array and
         * returns false if anything is left over.
         */
        private static boolean insert(ItemStack[] slots, ItemStack incoming,
                int inventoryMax) {
            if (incoming.isEmpty()) {
                return true;
            }
            int remaining = incoming.getCount();
            // Only indices below Inventory.INVENTORY_SIZE receive items, so any slots beyond the
            // main inventory are left untouched.
            for (int i = 0; i < Inventory.INVENTORY_SIZE && remaining > 0; i++) {
                ItemStack existing = slots[i];
                if (existing.isEmpty()
                        || !ItemStack.isSameItemSameComponents(existing, incoming)) {
                    continue;
                }
                // Math.max(0, ...) keeps a stack already above the cap from yielding negative
                // room.
                int capacity = Math.max(0,
                        Math.min(existing.getMaxStackSize(), inventoryMax)
                        - existing.getCount());
                int moved = Math.min(remaining, capacity);
                if (moved > 0) {
                    existing.grow(moved);
                    remaining -= moved;
                }
            }
            for (int i = 0; i < Inventory.INVENTORY_SIZE && remaining > 0; i++) {
                if (!slots[i].isEmpty()) {
                    continue;
                }
                int moved = Math.min(remaining,
                        Math.min(incoming.getMaxStackSize(), inventoryMax));
                // Zero room only happens when the cap itself is zero, so no empty slot could take
                // anything.
                if (moved <= 0) {
                    return false;
                }
                slots[i] = incoming.copyWithCount(moved);
                remaining -= moved;
            }
            return remaining == 0;
        }

        /**
         * Runs every check on copies and only then writes results, so a refusal at any step leaves
         * inventories and wallets untouched and clears both confirmations.
         */
        void complete() {
            if (!stillValid() || !menusOpen()) {
                cancel("Trade ended: a player left the trade.");
                return;
            }
            if (!(players[0].containerMenu instanceof TradeMenu)
                    || !(players[1].containerMenu instanceof TradeMenu)
                    || !players[0].containerMenu.getCarried().isEmpty()
                    || !players[1].containerMenu.getCarried().isEmpty()) {
                reset();
                refresh();
                return;
            }
            EconomyData data = EconomyData.get(players[0].serverLevel().getServer());
            long limit = MarketPrices.walletLimit();
            long walletA = data.wallet(players[0].getUUID());
            long walletB = data.wallet(players[1].getUUID());
            // Each player pays their own offer and receives the other's, so A ends with walletA −
            // money[0] + money[1], which must not exceed the limit; rewriting it as a subtraction
            // avoids adding. With limit 1000, walletA 900, money[0] 0 and money[1] 200, 900 > 800
            // is refused.
            if (walletA < money[0] || walletB < money[1]
                    || walletA - money[0] > limit - money[1]
                    || walletB - money[1] > limit - money[0]) {
                reset();
                refresh();
                PlayerTrade.say(players[0],
                        "Trade refused: insufficient carried money or wallet capacity.");
                PlayerTrade.say(players[1],
                        "Trade refused: insufficient carried money or wallet capacity.");
                return;
            }
            Inventory[] inventories = {
                    players[0].getInventory(),
                    players[1].getInventory()
            };
            // Post-trade inventories are built as copies sized to the full container.
            ItemStack[][] result = new ItemStack[2][];
            for (int side = 0; side < 2; side++) {
                result[side] = new ItemStack[inventories[side].getContainerSize()];
                for (int slot = 0; slot < result[side].length; slot++) {
                    result[side][slot] = inventories[side].getItem(slot).copy();
                }
                for (int i = 0; i < 14; i++) {
                    if (offers[side][i].isEmpty()) {
                        continue;
                    }
                    int slot = sources[side][i];
                    if (slot < 0 || slot >= Inventory.INVENTORY_SIZE
                            || !ItemStack.matches(result[side][slot], offers[side][i])) {
                        reset();
                        refresh();
                        PlayerTrade.say(players[side],
                                "Your offered items changed. Review and confirm again.");
                        return;
                    }
                    // The offered stack leaves its source slot in the copy; matches requires the
                    // whole slot to equal the offer.
                    result[side][slot] = ItemStack.EMPTY;
                }
            }
            // Incoming items are inserted only after both sides' offers are removed, so a player
            // can receive into slots freed by their own offer.
            for (int side = 0; side < 2; side++) {
                for (ItemStack offered : offers[1 - side]) {
                    if (!insert(result[side], offered, inventories[side].getMaxStackSize())) {
                        reset();
                        refresh();
                        PlayerTrade.say(players[0], "Trade refused: inventory space required.");
                        PlayerTrade.say(players[1], "Trade refused: inventory space required.");
                        return;
                    }
                }
            }
            // exchangeWallets makes the final balance and limit check; false means the wallets
            // changed after the earlier check.
            if (!data.exchangeWallets(
                    players[0].getUUID(), players[1].getUUID(),
                    money[0], money[1], limit)) {
                reset();
                refresh();
                PlayerTrade.say(players[0], "Trade refused: wallet balance changed.");
                PlayerTrade.say(players[1], "Trade refused: wallet balance changed.");
                return;
            }
            // Marked closed before writing and closing, so redraws stop and removed() does not
            // report a cancellation.
            closed = true;
            for (int side = 0; side < 2; side++) {
                for (int slot = 0; slot < result[side].length; slot++) {
                    // Every slot is overwritten from the copy, including slots not involved in the
                    // trade.
                    inventories[side].setItem(slot, result[side][slot]);
                }
                inventories[side].setChanged();
            }
            for (ServerPlayer participant : players) {
                PlayerTrade.sessions.remove(participant.getUUID(), this);
                PlayerTrade.say(participant, "Trade completed successfully.");
                if (participant.containerMenu instanceof TradeMenu) {
                    participant.closeContainer();
                }
            }
        }
    }

    /**
     * A 9x6 chest menu over a display-only container; all clicks are intercepted, so items are
     * never moved through it.
     */
    private static final class TradeMenu extends ChestMenu {

        final Session session;

        final int side;

        final SimpleContainer display;

        TradeMenu(int id, Inventory inventory, Session session, int side) {
            // Each menu gets its own 54-slot display container.
            this(id, inventory, session, side, new SimpleContainer(54));
        }

        private TradeMenu(int id, Inventory inventory, Session session, int side,
                SimpleContainer display) {
            super(MenuType.GENERIC_9x6, id, inventory, display, 6);
            this.session = session;
            this.side = side;
            this.display = display;
            // The first draw happens during construction, before open() stores the menu in
            // menus[side], so it reads the session directly.
            refresh();
        }

        /**
         * Clears and rebuilds the grid from session state from this viewer's side, then
         * broadcastChanges sends it to the client.
         */
        void refresh() {
            if (session.closed) {
                return;
            }
            for (int i = 0; i < 54; i++) {
                display.setItem(i, ItemStack.EMPTY);
            }
            for (int i = 0; i < 14; i++) {
                if (!session.offers[side][i].isEmpty()) {
                    display.setItem(PlayerTrade.OFFER_SLOTS[i],
                            session.offers[side][i].copy());
                }
            }
            for (int i = 0; i < 14; i++) {
                if (!session.offers[1 - side][i].isEmpty()) {
                    display.setItem(PlayerTrade.OTHER_SLOTS[i],
                            session.offers[1 - side][i].copy());
                }
            }
            // Slot 0 shows the viewer's money and confirmation and slot 8 shows the other side's;
            // slots 1 to 4 lower money, 5 to 7 and 9 raise it, 45 cancels and 53 confirms,
            // matching the switch in clicked().
            display.setItem(0, PlayerTrade.icon(Items.EMERALD,
                    "Your offer: $" + session.money[side]
                    + " | " + (session.accepted[side]
                    ? "CONFIRMED" : "Not confirmed")));
            display.setItem(8, PlayerTrade.icon(Items.GOLD_INGOT,
                    "Their offer: $" + session.money[1 - side]
                    + " | " + (session.accepted[1 - side]
                    ? "CONFIRMED" : "Not confirmed")));
            display.setItem(1, PlayerTrade.icon(Items.REDSTONE, "Money -100"));
            display.setItem(2, PlayerTrade.icon(Items.REDSTONE, "Money -10"));
            display.setItem(3, PlayerTrade.icon(Items.REDSTONE, "Money -1"));
            display.setItem(4, PlayerTrade.icon(Items.REDSTONE, "Money -1000"));
            display.setItem(5, PlayerTrade.icon(Items.EMERALD, "Money +1"));
            display.setItem(6, PlayerTrade.icon(Items.EMERALD, "Money +10"));
            display.setItem(7, PlayerTrade.icon(Items.EMERALD, "Money +100"));
            display.setItem(9, PlayerTrade.icon(Items.EMERALD, "Money +1000"));
            display.setItem(45, PlayerTrade.icon(Items.BARRIER, "Cancel trade"));
            display.setItem(53, PlayerTrade.icon(Items.LIME_DYE, "Confirm your offer"));
            broadcastChanges();
        }

        /**
         * super.clicked is never called. Plain clicks on the player's own inventory (index 54 and
         * up) select an item, clicks on an own-offer tile remove it, and button tiles adjust
         * money, cancel or confirm.
         */
        @Override
        public void clicked(int slot, int button, ClickType click, Player player) {
            if (session.closed) {
                return;
            }
            if (slot >= 54 && slot < slots.size()) {
                if (click == ClickType.PICKUP
                        && slots.get(slot).container == player.getInventory()) {
                    // getContainerSlot converts the menu index into the inventory's own index, the
                    // value stored in sources.
                    session.select(side, slots.get(slot).getContainerSlot());
                }
                return;
            }
            // Rejects negative indices, such as clicks outside the window.
            if (slot < 0 || slot >= 54) {
                return;
            }
            for (int i = 0; i < 14; i++) {
                if (slot == PlayerTrade.OFFER_SLOTS[i]) {
                    session.remove(side, i);
                    return;
                }
            }
            switch (slot) {
                case 1 -> session.changeMoney(side, -100);
                case 2 -> session.changeMoney(side, -10);
                case 3 -> session.changeMoney(side, -1);
                case 4 -> session.changeMoney(side, -1000);
                case 5 -> session.changeMoney(side, 1);
                case 6 -> session.changeMoney(side, 10);
                case 7 -> session.changeMoney(side, 100);
                case 9 -> session.changeMoney(side, 1000);
                case 45 -> session.cancel("Trade canceled.");
                case 53 -> session.confirm(side);
                default -> {
                }
            }
        }

        /** Once the session no longer holds, the server closes the menu and removed() cancels the trade. */
        @Override
        public boolean stillValid(Player player) {
            return session.stillValid();
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            // Returning EMPTY makes shift-click move nothing.
            return ItemStack.EMPTY;
        }

        @Override
        public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
            // Prevents double-click gathering from pulling display items onto the cursor.
            return false;
        }

        @Override
        public void removed(Player player) {
            super.removed(player);
            // Closing either window ends the trade for both players through cancel, which also
            // closes the other window.
            if (!session.closed) {
                session.cancel("Trade canceled: trade window closed.");
            }
        }
    }
}
