/*
 * Swaps the vanilla chest screen for a custom economy screen whenever a six-row chest menu opens
 * with a title carrying the economy prefix, except the shop-inventory title. The custom screen
 * keeps the server's menu and reads its synced slots: catalog items in slots 0–35, a page label on
 * slot 37 and a bank label on slot 4, pulling prices, balances and page numbers out of item hover
 * names. Player actions reach the server in two ways: as "rangeui" chat commands, or as simulated
 * pickup clicks on fixed slots (36 and 44 to page, 40 and 49 for bank shortcuts). The shopping
 * cart lives only on the client until "Buy everything" sends it as one command.
 */
package com.zalletec.rangeseconomy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Replaces the economy chest menus with client screens that send their actions to the server as commands. */
@EventBusSubscriber(modid = "rangeseconomy", value = Dist.CLIENT)
public final class EconomyClientScreens {
    private EconomyClientScreens() {
    }

    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        // Screens that are not vanilla chest screens pass through unchanged.
        if (!(event.getNewScreen() instanceof ContainerScreen screen)) {
            return;
        }
        String name = screen.getTitle().getString();
        // The text after the prefix becomes the screen type, so a title ending in "- Bank" gives
        // type "Bank"; the shop-inventory title is excluded and keeps the normal chest screen.
        if (!name.startsWith("Range's Economy - ") || name.equals("Range's Economy - Shop Inventory")) {
            return;
        }
        // Six rows (54 slots) are required because the screen reads and clicks fixed slot indexes
        // up to 49.
        if (!(screen.getMenu() instanceof ChestMenu menu) || menu.getRowCount() != 6) {
            return;
        }
        // The server's menu is passed on rather than recreated, so slot contents keep syncing and
        // menu.containerId stays valid for menuClick.
        event.setNewScreen(new EconomyScreen(menu, Minecraft.getInstance().player.getInventory(), screen.getTitle(),
                name.substring("Range's Economy - ".length())));
    }

    /**
     * "Bank" selects the bank layout and every other type selects the market layout. "Building"
     * adds category buttons and height, and "Enchanted Book" changes how cart ids and row names
     * are taken from hover names.
     */
    private static final class EconomyScreen extends AbstractContainerScreen<ChestMenu> {
        private final String type;
        /**
         * Item id to quantity. Insertion order is kept, so cartKey can map a visible row to an
         * entry and the buy order lists items in the order they were added.
         */
        private final LinkedHashMap<String, Integer> cart = new LinkedHashMap<>();
        /**
         * Unit price recorded when an item was added, used only for the totals drawn on the
         * client.
         */
        private final Map<String, Long> cartPrices = new HashMap<>();
        private final EditBox[] quantities = new EditBox[4];
        private EditBox bankAmount;
        private EditBox marketSearch;
        /**
         * Index of the first catalog slot shown in the four visible rows. It moves in steps of 4
         * and stays within 0–32 of the 36 catalog slots on a page.
         */
        private int catalogOffset = 0;
        /**
         * First cart entry shown in the four cart rows, kept within 0 to cart.size() - 4.
         */
        private int cartScroll = 0;
        private String status = "";

        EconomyScreen(ChestMenu menu, Inventory inventory, Component title, String type) {
            super(menu, inventory, title);
            this.type = type;
            imageWidth = 590;
            // The extra height leaves room for the two rows of category buttons on Building
            // screens and the bank button rows on Bank screens.
            imageHeight = type.equals("Building") ? 309 : type.equals("Bank") ? 286 : 260;
        }

        /**
         * If there is no connection, the command is dropped without any status message.
         */
        private void send(String command) {
            if (minecraft != null && minecraft.getConnection() != null) {
                minecraft.getConnection().sendCommand(command);
            }
        }

        /**
         * Sends a left-button pickup click on a menu slot, so the server reacts as if the player
         * had clicked that chest slot; paging and the two bank shortcut buttons depend on this.
         */
        private void menuClick(int slot) {
            if (minecraft != null && minecraft.gameMode != null && minecraft.player != null) {
                minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot, 0, ClickType.PICKUP, minecraft.player);
            }
        }

        @Override
        protected void init() {
            super.init();
            // Removes any existing widgets first, so each call to init builds the layout once,
            // without duplicate buttons.
            clearWidgets();
            if (type.equals("Bank")) {
                bankAmount = new EditBox(font, leftPos + 190, topPos + 111, 210, 22, Component.literal("Transfer amount"));
                // The digit-only filter and the 18-character limit keep the value parseable as a
                // long, because 18 nines are still below Long.MAX_VALUE.
                bankAmount.setMaxLength(18);
                bankAmount.setFilter(s -> s.matches("[0-9]*"));
                bankAmount.setHint(Component.literal("Enter transfer amount"));
                addRenderableWidget(bankAmount);
                long[] quick = {1L, 10L, 100L, 1000L, 10000L};
                String[] labels = {"$1", "$10", "$100", "$1K", "$10K"};
                for (int i = 0; i < quick.length; i++) {
                    long value = quick[i];
                    // value is copied per loop pass, so each quick button sets its own amount, for
                    // example the fourth sets 1000.
                    addRenderableWidget(Button.builder(Component.literal(labels[i]), b -> setBankAmount(value))
                            .bounds(leftPos + 70 + i * 73, topPos + 141, 68, 20).build());
                }
                addRenderableWidget(Button.builder(Component.literal("Clear"), b -> { bankAmount.setValue(""); status = "Amount cleared."; })
                        .bounds(leftPos + 438, topPos + 141, 82, 20).build());
                addRenderableWidget(Button.builder(Component.literal("Deposit"), b -> transfer("deposit")).bounds(leftPos + 70, topPos + 174, 210, 26).build());
                addRenderableWidget(Button.builder(Component.literal("Withdraw"), b -> transfer("withdraw")).bounds(leftPos + 310, topPos + 174, 210, 26).build());
                // Slots 40 and 49 are clicked rather than sent as commands, so their effect
                // depends on what the server binds to those chest slots.
                addRenderableWidget(Button.builder(Component.literal("Deposit all carried"), b -> { menuClick(40); status = "Depositing all carried money."; })
                        .bounds(leftPos + 70, topPos + 207, 210, 23).build());
                addRenderableWidget(Button.builder(Component.literal("Withdraw maximum"), b -> { menuClick(49); status = "Withdrawing up to wallet capacity."; })
                        .bounds(leftPos + 310, topPos + 207, 210, 23).build());
                return;
            }
            marketSearch = new EditBox(font, leftPos + 176, topPos + 4, 120, 17, Component.literal("Search items"));
            marketSearch.setHint(Component.literal("Search items"));
            marketSearch.setMaxLength(48);
            addRenderableWidget(marketSearch);
            addRenderableWidget(Button.builder(Component.literal("Find"), b -> applySearch(false))
                    .bounds(leftPos + 298, topPos + 3, 37, 19).build());
            addRenderableWidget(Button.builder(Component.literal("All"), b -> applySearch(true))
                    .bounds(leftPos + 337, topPos + 3, 34, 19).build());

            // Each of the four catalog rows has a quantity box and an add button. They are spaced
            // 46 pixels apart to line up with the rows renderBg draws at y + 35 + i * 46.
            for (int i = 0; i < 4; i++) {
                int row = i;
                EditBox input = new EditBox(font, leftPos + 173, topPos + 38 + i * 46, 67, 20, Component.literal("Quantity"));
                input.setValue("1");
                input.setMaxLength(6);
                input.setFilter(s -> s.matches("[0-9]*"));
                quantities[i] = input;
                addRenderableWidget(input);
                // row is captured by the lambda, and add reads the item at catalogOffset + row
                // when the button is pressed.
                addRenderableWidget(Button.builder(Component.literal("Add to cart"), b -> add(row))
                        .bounds(leftPos + 246, topPos + 38 + i * 46, 94, 20).build());
            }
            if (type.equals("Building")) {
                String[] categories = {"All", "Wood", "Stone", "Sand/Clay", "Quartz/Ocean", "Terracotta", "Concrete", "Other"};
                String[] tokens = {"all", "wood", "stone", "sandstone", "quartz", "terracotta", "concrete", "other"};
                for (int i = 0; i < categories.length; i++) {
                    String token = tokens[i];
                    addRenderableWidget(Button.builder(Component.literal(categories[i]), b -> {
                        // Filtering happens on the server, which refills the menu, so the view
                        // goes back to the first rows.
                        send("rangeui category " + token);
                        catalogOffset = 0;
                        status = "Showing " + b.getMessage().getString() + " materials.";
                    }).bounds(leftPos + 10 + (i % 4) * 90, topPos + 239 + (i / 4) * 25, 87, 21).build());
                }
            }
            addRenderableWidget(Button.builder(Component.literal("\u25B2"), b -> moveCatalog(-1)).bounds(leftPos + 345, topPos + 30, 24, 20).build());
            addRenderableWidget(Button.builder(Component.literal("\u25BC"), b -> moveCatalog(1)).bounds(leftPos + 345, topPos + 210, 24, 20).build());
            addRenderableWidget(Button.builder(Component.literal("\u25B2"), b -> cartScroll = Math.max(0, cartScroll - 1)).bounds(leftPos + 553, topPos + 26, 24, 18).build());
            // Clamps to the last full window; with 6 entries, scrolling stops at 2, showing
            // entries 2–5.
            addRenderableWidget(Button.builder(Component.literal("\u25BC"), b -> cartScroll = Math.min(Math.max(0, cart.size() - 4), cartScroll + 1))
                    .bounds(leftPos + 553, topPos + 191, 24, 18).build());
            addRenderableWidget(Button.builder(Component.literal("Clear cart"), b -> { cart.clear(); cartPrices.clear(); cartScroll = 0; status = "Cart cleared."; })
                    .bounds(leftPos + 377, topPos + (type.equals("Building") ? 264 : 231), 76, 20).build());
            // Cart buttons act on the entry at cartScroll + row, so a row without an entry does
            // nothing.
            for (int i = 0; i < 4; i++) {
                int cartRow = i;
                addRenderableWidget(Button.builder(Component.literal("-"), b -> changeCart(cartRow, -1)).bounds(leftPos + 517, topPos + 42 + i * 42, 17, 18).build());
                addRenderableWidget(Button.builder(Component.literal("+"), b -> changeCart(cartRow, 1)).bounds(leftPos + 535, topPos + 42 + i * 42, 17, 18).build());
                addRenderableWidget(Button.builder(Component.literal("X"), b -> removeCart(cartRow)).bounds(leftPos + 553, topPos + 42 + i * 42, 22, 18).build());
            }
            addRenderableWidget(Button.builder(Component.literal("Buy everything"), b -> buy())
                    .bounds(leftPos + 458, topPos + (type.equals("Building") ? 264 : 231), 119, 20).build());
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // A focused edit box gets every key except Escape (256), so typed letters are not
            // taken as container shortcuts such as the inventory key that closes the screen, while
            // Escape still closes it.
            EditBox focused = marketSearch != null && marketSearch.isFocused() ? marketSearch
                    : bankAmount != null && bankAmount.isFocused() ? bankAmount
                    : Arrays.stream(quantities).filter(box -> box != null && box.isFocused()).findFirst().orElse(null);
            if (focused != null && keyCode != 256) {
                focused.keyPressed(keyCode, scanCode, modifiers);
                return true;
            }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean charTyped(char codePoint, int modifiers) {
            EditBox focused = marketSearch != null && marketSearch.isFocused() ? marketSearch
                    : bankAmount != null && bankAmount.isFocused() ? bankAmount
                    : Arrays.stream(quantities).filter(box -> box != null && box.isFocused()).findFirst().orElse(null);
            // Typed characters go to whichever box is focused, checked in the same order as in
            // keyPressed.
            return focused != null ? focused.charTyped(codePoint, modifiers) : super.charTyped(codePoint, modifiers);
        }

        /**
         * A blank search is sent as "__all__". reset empties the box first, so "All" always sends
         * "__all__".
         */
        private void applySearch(boolean reset) {
            if (marketSearch == null) return;
            if (reset) marketSearch.setValue("");
            String term = marketSearch.getValue().strip();
            send("rangeui search " + (term.isBlank() ? "__all__" : term));
            catalogOffset = 0;
            status = term.isBlank() ? "Showing all market listings." : "Filtering for: " + term;
        }

        private void setBankAmount(long amount) {
            if (bankAmount == null) {
                return;
            }
            bankAmount.setValue(Long.toString(amount));
            status = "Transfer amount set to $" + amount + ".";
        }

        /**
         * Reads the balance from slot 4's hover name, from after "Bank $" up to " |" or the end,
         * so "Bank $1500 | ..." gives 1500. It returns -1 when the marker is missing or parsing
         * fails, and renderBg shows that as loading.
         */
        private long bankBalance() {
            try {
                String label = menu.slots.get(4).getItem().getHoverName().getString();
                int start = label.indexOf("Bank $");
                int end = label.indexOf(" |", start);
                return start < 0 ? -1L : Long.parseLong(label.substring(start + 6, end < 0 ? label.length() : end));
            } catch (RuntimeException ignored) {
                return -1L;
            }
        }

        /**
         * The command is sent only for a non-empty, positive amount; the server decides whether
         * the transfer succeeds.
         */
        private void transfer(String action) {
            if (bankAmount == null || bankAmount.getValue().isEmpty()) {
                status = "Enter an amount.";
                return;
            }
            try {
                if (Long.parseLong(bankAmount.getValue()) <= 0L) {
                    status = "Amount must be positive.";
                    return;
                }
            } catch (NumberFormatException ignored) {
                status = "Invalid amount.";
                return;
            }
            send("rangeui bank " + action + " " + bankAmount.getValue());
            status = "Transfer requested.";
        }

        /**
         * Offsets outside the 36 catalog slots give an empty stack, so callers treat that row as
         * blank.
         */
        private ItemStack itemAt(int row) {
            int slot = catalogOffset + row;
            return slot >= 0 && slot < 36 ? menu.slots.get(slot).getItem() : ItemStack.EMPTY;
        }

        private String catalogPageLabel() {
            // Slot 37 holds an item whose hover name carries the page label; while it is empty,
            // the catalog is taken to be still loading.
            ItemStack paper = menu.slots.get(37).getItem();
            return paper.isEmpty() ? "Loading catalog..." : paper.getHoverName().getString();
        }

        /**
         * Parses a label containing "Page: 2/5" into {2, 5}. A missing marker or bad text gives
         * {1, 1}, which blocks paging in both directions.
         */
        private int[] catalogPageNumber() {
            String label = catalogPageLabel();
            try {
                int start = label.indexOf("Page: ");
                if (start < 0) return new int[] {1, 1};
                String pageText = label.substring(start + 6).split(" ")[0];
                String[] numbers = pageText.split("/");
                return new int[] {Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1])};
            } catch (RuntimeException ignored) {
                return new int[] {1, 1};
            }
        }

        /**
         * Within a page, the view moves by four slots. Going up from offset 0 clicks slot 36 to
         * load the previous page and jumps to offset 32, its last four rows. Going down stops when
         * the next block is past slot 35 or starts empty; then slot 44 is clicked for the next
         * page, unless this is the last page.
         */
        private void moveCatalog(int direction) {
            if (direction < 0) {
                if (catalogOffset > 0) {
                    catalogOffset = Math.max(0, catalogOffset - 4);
                } else if (catalogPageNumber()[0] > 1) {
                    menuClick(36);
                    catalogOffset = 32;
                }
            } else if (catalogOffset + 4 < 36 && !menu.slots.get(catalogOffset + 4).getItem().isEmpty()) {
                catalogOffset += 4;
            } else {
                int[] pages = catalogPageNumber();
                if (pages[0] < pages[1]) {
                    menuClick(44);
                    catalogOffset = 0;
                }
            }
        }

        /**
         * Adds the quantity typed in this row to the cart entry of the item currently shown in
         * that row.
         */
        private void add(int row) {
            ItemStack item = itemAt(row);
            if (item.isEmpty()) {
                return;
            }
            int count;
            try {
                count = Integer.parseInt(quantities[row].getValue());
            } catch (NumberFormatException ignored) {
                status = "Invalid quantity.";
                return;
            }
            // 2304 is both the limit for one add and the cap for one item's total in the cart.
            if (count < 1 || count > 2304) {
                status = "Quantity must be 1–2304.";
                return;
            }
            // For enchanted books, the id is the hover-name text before " — "; otherwise it is the
            // registry key, for example "minecraft:oak_log".
            String id = type.equals("Enchanted Book") ? item.getHoverName().getString().split(" — ")[0]
                    : BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
            int current = cart.getOrDefault(id, 0);
            // Comparing with 2304 - count avoids computing the sum: with 2000 already in the cart,
            // adding 400 fails because 2000 > 1904.
            if (current > 2304 - count) {
                status = "Maximum 2304 of one item.";
                return;
            }
            cart.put(id, current + count);
            // The price is overwritten with the unit price currently shown, so later adds refresh
            // it.
            cartPrices.put(id, unit(item));
            status = "Added " + count + " to register.";
        }

        private String cartKey(int row) {
            int index = cartScroll + row;
            // The keys are copied into a list to index them. null marks a row below the last
            // entry.
            return index < 0 || index >= cart.size() ? null : new ArrayList<>(cart.keySet()).get(index);
        }

        private void changeCart(int row, int difference) {
            String id = cartKey(row);
            if (id == null) return;
            // A result of 0 or less removes the entry, and a result above 2304 is ignored, so "+"
            // stops at the cap.
            int next = cart.get(id) + difference;
            if (next <= 0) {
                cart.remove(id);
                cartPrices.remove(id);
            } else if (next <= 2304) {
                cart.put(id, next);
            }
            // Clamping after a removal keeps the window from pointing past the end; with 5 entries
            // and scroll 1, dropping one sets the scroll to 0.
            cartScroll = Math.min(cartScroll, Math.max(0, cart.size() - 4));
        }

        private void removeCart(int row) {
            String id = cartKey(row);
            if (id == null) return;
            cart.remove(id);
            cartPrices.remove(id);
            cartScroll = Math.min(cartScroll, Math.max(0, cart.size() - 4));
        }

        /**
         * Sends the whole cart as comma-joined "id@qty" pairs, for example "rangeui buy
         * minecraft:stone@64,minecraft:sand@10". The cart is not cleared here.
         */
        private void buy() {
            if (cart.isEmpty()) {
                status = "Register is empty.";
                return;
            }
            StringJoiner order = new StringJoiner(",");
            cart.forEach((id, qty) -> order.add(id + "@" + qty));
            send("rangeui buy " + order);
            status = "Purchase requested; see chat for result.";
        }

        /**
         * Takes the text after the last " | $" and removes " each", so "Oak Log | $5 each" gives
         * 5. A missing marker or unparseable text gives 0, which leaves the item out of the total.
         */
        private long unit(ItemStack item) {
            String label = item.getHoverName().getString();
            int marker = label.lastIndexOf(" | $");
            if (marker < 0) return 0L;
            try {
                return Long.parseLong(label.substring(marker + 4).replace(" each", ""));
            } catch (NumberFormatException ignored) {
                return 0L;
            }
        }

        @Override
        protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
            int x = leftPos;
            int y = topPos;
            g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF181D23);
            if (type.equals("Bank")) {
                g.fill(x + 3, y + 3, x + imageWidth - 3, y + imageHeight - 3, 0xFF30363F);
                g.fill(x + 7, y + 7, x + imageWidth - 7, y + 27, 0xFF252B33);
                g.drawString(font, "Range's Economy — Bank", x + 12, y + 13, 0xFFE7EBEF, false);
                // The balance comes from the menu slot, while the wallet and limit come from
                // ClientEconomyState.
                long bank = bankBalance();
                long wallet = ClientEconomyState.wallet;
                long limit = ClientEconomyState.limit;
                g.fill(x + 69, y + 37, x + 281, y + 93, 0xFF11161B);
                g.fill(x + 71, y + 39, x + 279, y + 91, 0xFF252C34);
                g.fill(x + 309, y + 37, x + 521, y + 93, 0xFF11161B);
                g.fill(x + 311, y + 39, x + 519, y + 91, 0xFF252C34);
                g.drawCenteredString(font, "BANK BALANCE", x + 175, y + 48, 0xFFC9D0D7);
                g.drawCenteredString(font, bank < 0 ? "Loading..." : "$" + bank, x + 175, y + 67, 0xFF72D68A);
                g.drawCenteredString(font, "CARRIED WALLET", x + 415, y + 48, 0xFFC9D0D7);
                g.drawCenteredString(font, "$" + wallet + " / $" + limit, x + 415, y + 67, 0xFFE5C36A);
                g.drawCenteredString(font, "Transfer amount", x + 295, y + 99, 0xFFD7DDE3);
                g.drawString(font, "Quick amount", x + 70, y + 130, 0xFFB9C1C9, false);
                g.drawCenteredString(font, "Money in your bank is safe; carried money is used by markets and player trades.", x + 295, y + 239, 0xFFAEB7C0);
                if (!status.isBlank()) {
                    g.drawCenteredString(font, status, x + 295, y + 257, 0xFFD7DDE3);
                }
                return;
            }
            g.fill(x + 3, y + 3, x + imageWidth - 3, y + imageHeight - 3, 0xFFD8D8D8);
            g.drawString(font, type + " Market", x + 12, y + 9, 0xFF242424, false);
            g.fill(x + 8, y + 27, x + 372, y + 232, 0xFFEEEEEE);
            int visibleRows = 0;
            for (int row = 0; row < 4; row++) {
                if (!itemAt(row).isEmpty()) visibleRows++;
            }
            // Shows the visible slot range as 1-based numbers, so offset 8 with three filled rows
            // reads "Rows 9-11".
            g.drawString(font, catalogPageLabel() + " | Rows " + (visibleRows == 0 ? "0" : (catalogOffset + 1) + "-" + (catalogOffset + visibleRows)), x + 12, y + 20, 0xFF404040, false);
            g.fill(x + 373, y + 27, x + 584, y + (type.equals("Building") ? 285 : 230), 0xFFEEEEEE);
            for (int i = 0; i < 4; i++) {
                ItemStack stack = itemAt(i);
                int yy = y + 35 + i * 46;
                if (!stack.isEmpty()) {
                    g.renderItem(stack, x + 16, yy + 1);
                    String name = stack.getHoverName().getString();
                    int marker = name.lastIndexOf(" | $");
                    // The price suffix is cut from the name because the price is drawn on its own
                    // line below it.
                    if (marker >= 0) name = name.substring(0, marker);
                    // Enchanted book names keep only the text after " — ", the part not used as
                    // the cart id.
                    if (type.equals("Enchanted Book") && name.contains(" — ")) {
                        name = name.substring(name.indexOf(" — ") + 3);
                    }
                    if (name.length() > 38) name = name.substring(0, 35) + "...";
                    g.drawString(font, name, x + 37, yy, 0xFF222222, false);
                    g.drawString(font, "$" + unit(stack) + " each", x + 37, yy + 12, 0xFF24562A, false);
                }
            }
            g.drawString(font, "Register - edit with +/- or X", x + 378, y + 12, 0xFF222222, false);
            int index = 0;
            long total = 0L;
            // The total is recomputed every frame from the cart quantities and the recorded
            // prices.
            for (Map.Entry<String, Integer> entry : cart.entrySet()) {
                long price = cartPrices.getOrDefault(entry.getKey(), 0L);
                // An entry counts only when its price is positive and neither price * quantity nor
                // the running sum would exceed Long.MAX_VALUE, so the total cannot wrap around.
                if (price > 0L && entry.getValue() <= Long.MAX_VALUE / price && total <= Long.MAX_VALUE - price * entry.getValue()) {
                    total += price * entry.getValue();
                }
                if (index >= cartScroll && index < cartScroll + 4) {
                    // The namespace before ':' is dropped, so "minecraft:oak_log" shows as
                    // "oak_log", cut to 21 characters.
                    String name = entry.getKey().substring(entry.getKey().indexOf(':') + 1);
                    if (name.length() > 21) name = name.substring(0, 21);
                    g.drawString(font, name, x + 377, y + 39 + (index - cartScroll) * 42, 0xFF222222, false);
                    g.drawString(font, "x" + entry.getValue() + "  $" + cartPrices.getOrDefault(entry.getKey(), 0L) * entry.getValue(), x + 377, y + 52 + (index - cartScroll) * 42, 0xFF555555, false);
                }
                index++;
            }
            g.drawString(font, "Total: $" + total, x + 377, y + 214, 0xFF222222, false);
            g.drawString(font, status, x + 10, y + (type.equals("Building") ? 292 : 240), 0xFF333333, false);
        }

        @Override
        protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
            // All text is drawn in renderBg().
        }

        @Override
        public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        }

        @Override
        public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // The background is drawn first so the panels from renderBg and the widgets appear
            // over it. super.render would draw it again, so this class's renderBackground is empty.
            super.renderBackground(g, mouseX, mouseY, partialTick);
            super.render(g, mouseX, mouseY, partialTick);
        }

        @Override
        protected void renderSlot(GuiGraphics g, Slot slot) {
            // Menu slots are not drawn; renderBg() shows their contents as catalog rows.
        }

        @Override
        protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
            // Nor are they clicked: the screen's buttons act through commands and menuClick().
        }

        /**
         * Outside the bank, scrolling is always consumed. Right of x + 373 it moves the cart
         * window by one entry, otherwise it pages the catalog by four slots. Scrolling down
         * (deltaY < 0) moves forward.
         */
        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
            if (!type.equals("Bank")) {
                if (mouseX > leftPos + 373) cartScroll = Math.max(0, Math.min(Math.max(0, cart.size() - 4), cartScroll + (deltaY < 0 ? 1 : -1)));
                else moveCatalog(deltaY < 0 ? 1 : -1);
                return true;
            }
            return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        }
    }
}
