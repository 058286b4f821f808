/*
 * Registers the /rangeui command tree, whose commands act on the player's open
 * EconomyMenus.ScreenMenu: bank transfers, search text, the building category filter, a cart check
 * and purchases. Each branch first requires the open container to be a ScreenMenu of the right
 * type that is still valid for the player, and returns 0 otherwise, so the commands change nothing
 * while no such menu is open. Bank transfers and purchases report their outcome by chat message
 * and then call m.refresh() so the menu shows the new state. A result of 1 means the command was
 * accepted and 0 means it was refused.
 */
package com.zalletec.rangeseconomy;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.LinkedHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class EconomyUICommands {
    private EconomyUICommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Each executes lambda reads its arguments by node name, so renaming "action", "amount",
        // "query", "group" or "order" here needs the same rename in the matching getString call.
        event.getDispatcher().register(Commands.literal("rangeui")
                .then(Commands.literal("bank")
                        .then(Commands.argument("action", StringArgumentType.word())
                                .then(Commands.argument("amount", StringArgumentType.word()).executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    // The menu type match is an exact, case-sensitive string
                                    // comparison, so only a menu whose type is exactly "Bank"
                                    // accepts transfers.
                                    if (p.containerMenu instanceof EconomyMenus.ScreenMenu m && m.type().equals("Bank") && m.stillValid(p)) {
                                        long amount;
                                        // The amount must parse as a long; text such as "1.5" or
                                        // "ten" returns 0 with no chat message. Checks on zero or
                                        // negative amounts are left to deposit and withdraw.
                                        try { amount = Long.parseLong(StringArgumentType.getString(ctx, "amount")); }
                                        catch (NumberFormatException ignored) { return 0; }
                                        EconomyData data = EconomyData.get(p.serverLevel().getServer());
                                        // An action other than "deposit" or "withdraw" yields
                                        // false, so it gets the refusal message and the menu is
                                        // still refreshed. Withdraw is given the current
                                        // walletLimit so it can cap the carried amount.
                                        boolean ok = switch (StringArgumentType.getString(ctx, "action")) {
                                            case "deposit" -> data.deposit(p.getUUID(), amount);
                                            case "withdraw" -> data.withdraw(p.getUUID(), amount, MarketPrices.walletLimit());
                                            default -> false;
                                        };
                                        // Balances are read after the transfer, so a deposit of
                                        // 100 from a wallet of 300 into a bank of 400 prints "Bank
                                        // $500 | Carried $200".
                                        p.sendSystemMessage(Component.literal(ok
                                                ? "Transfer complete. Bank $" + data.balance(p.getUUID()) + " | Carried $" + data.wallet(p.getUUID())
                                                : "Transfer refused: check amount, funds, and carrying limit."));
                                        m.refresh();
                                        return ok ? 1 : 0;
                                    }
                                    return 0;
                                }))))
                .then(Commands.literal("search")
                        .then(Commands.argument("query", StringArgumentType.greedyString()).executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // greedyString keeps spaces, so "oak log" reaches setSearch as a
                            // single query.
                            if (p.containerMenu instanceof EconomyMenus.ScreenMenu m && !m.type().equals("Bank") && m.stillValid(p)) {
                                m.setSearch(StringArgumentType.getString(ctx, "query")); return 1;
                            }
                            return 0;
                        })))
                .then(Commands.literal("category")
                        .then(Commands.argument("group", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            if (p.containerMenu instanceof EconomyMenus.ScreenMenu m && m.type().equals("Building") && m.stillValid(p)) {
                                // Maps lower-case words to the menu's category labels; "sand",
                                // "sandstone" and "clay" all select "Sand & Clay". Any other word
                                // maps to "INVALID", which is refused before setCategory is
                                // called.
                                String group = switch (StringArgumentType.getString(ctx, "group")) {
                                    case "all" -> "All";
                                    case "wood" -> "Wood";
                                    case "stone" -> "Stone & Rock";
                                    case "sand", "sandstone", "clay" -> "Sand & Clay";
                                    case "quartz" -> "Quartz & Ocean";
                                    case "terracotta" -> "Terracotta";
                                    case "concrete" -> "Concrete";
                                    case "other" -> "Other";
                                    default -> "INVALID";
                                };
                                if (group.equals("INVALID")) return 0;
                                m.setCategory(group);
                                return 1;
                            }
                            return 0;
                        })))
                .then(Commands.literal("cart")
                        .then(Commands.argument("order", StringArgumentType.greedyString()).executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            if (p.containerMenu instanceof EconomyMenus.ScreenMenu m && !m.type().equals("Bank") && m.stillValid(p)) return 1;
                            return 0;
                        })))
                .then(Commands.literal("buy")
                        .then(Commands.argument("order", StringArgumentType.greedyString()).executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            if (p.containerMenu instanceof EconomyMenus.ScreenMenu m && !m.type().equals("Bank") && m.stillValid(p)) {
                                String raw = StringArgumentType.getString(ctx, "order");
                                LinkedHashMap<String, Integer> cart = new LinkedHashMap<>();
                                // Order text is a comma-separated list of "key@qty" entries;
                                // "minecraft:stone@64,minecraft:oak_log@10" becomes two cart lines
                                // in that order. Text over 3000 characters is refused before any
                                // splitting.
                                if (raw.length() > 3000) return 0;
                                for (String part : raw.split(",")) {
                                    // The -1 limit keeps trailing empty fields, so
                                    // "minecraft:stone@" gives two parts and then fails parseInt,
                                    // while "a@b@c" gives three parts and is refused.
                                    String[] bits = part.split("@", -1);
                                    if (bits.length != 2) return 0;
                                    String key = bits[0];
                                    ResourceLocation id = ResourceLocation.tryParse(key);
                                    // Keys in an "Enchanted Book" menu are not checked against the
                                    // item registry and reach checkout as sent.
                                    if (!m.type().equals("Enchanted Book") && (id == null || !BuiltInRegistries.ITEM.containsKey(id))) return 0;
                                    int qty;
                                    try { qty = Integer.parseInt(bits[1]); } catch (NumberFormatException e) { return 0; }
                                    // An entry is accepted only with a quantity from 1 to 2304
                                    // (64*36), a key not already in the cart, fewer than 64
                                    // entries before it, and, outside book menus, a positive
                                    // price. One bad entry refuses the whole order, so nothing is
                                    // bought in part.
                                    if (qty < 1 || qty > 64*36 || cart.containsKey(key) || cart.size() >= 64
                                            || (!m.type().equals("Enchanted Book") && MarketPrices.price(m.type(), BuiltInRegistries.ITEM.get(id)) <= 0)) return 0;
                                    cart.put(key, qty);
                                }
                                // An order of just "," splits into no parts, so this check is what
                                // refuses it.
                                if (cart.isEmpty()) return 0;
                                // checkout gets the entries in the order they were typed, since
                                // the cart is a LinkedHashMap.
                                boolean done = m.checkout(cart);
                                p.sendSystemMessage(Component.literal(done
                                        ? "Purchase complete."
                                        : "Purchase refused: check carried money, prices, and inventory space."));
                                m.refresh();
                                return done ? 1 : 0;
                            }
                            return 0;
                        }))));
    }
}
