/*
 * Builds the sorted list of enchanted books offered for sale. It walks every enchantment in the
 * player's registry, keeps those in the "minecraft" namespace, and for each level from the
 * enchantment's minimum to its maximum creates a book holding that one stored enchantment, a
 * display name and a price from MarketPrices.enchantmentPrice. Levels priced at zero or below are
 * left out. The result is ordered by display name, then by key.
 */
package com.zalletec.rangeseconomy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class EnchantedCatalog {
    /**
     * key has the form "<id>#<level>", for example "minecraft:sharpness#3".
     */
    public record Entry(String key, String displayName, ItemStack stack, long price) {}
    private EnchantedCatalog() {}

    public static List<Entry> entries(ServerPlayer player) {
        List<Entry> out = new ArrayList<>();
        Set<String> added = new HashSet<>();
        Registry<Enchantment> registry = player.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        registry.holders().forEach(h -> addHolder(registry.getKey(h.value()), h, out, added));
        ResourceLocation mending = ResourceLocation.fromNamespaceAndPath("minecraft", "mending");
        // Mending is added again by its fixed key; if the first pass already produced its keys,
        // the added set skips them, so it is listed once either way.
        registry.getHolder(ResourceKey.create(Registries.ENCHANTMENT, mending)).ifPresent(h -> addHolder(mending, h, out, added));
        out.sort(Comparator.comparing(Entry::displayName).thenComparing(Entry::key));
        return out;
    }

    private static void addHolder(ResourceLocation id, Holder<Enchantment> holder, List<Entry> out, Set<String> added) {
        if (id == null || !id.getNamespace().equals("minecraft")) return;
        for (int level = holder.value().getMinLevel(); level <= holder.value().getMaxLevel(); level++) {
            String key = id + "#" + level;
            // added.add returns false for a key seen before, so no enchantment level is listed
            // twice.
            if (!added.add(key)) continue;
            long price = MarketPrices.enchantmentPrice(key, level);
            if (price <= 0) continue;
            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
            ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            stored.set(holder, level);
            book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
            // "fire_aspect" at level 2 becomes "Fire Aspect II", while an enchantment whose
            // maximum level is 1 gets no numeral, as in "Mending".
            String name = pretty(id.getPath()) + (holder.value().getMaxLevel() > 1 ? " " + roman(level) : "");
            out.add(new Entry(key, name, book, price));
        }
    }
    private static String pretty(String path) {
        StringBuilder s = new StringBuilder();
        for (String part : path.split("_")) {
            if (s.length() > 0) s.append(' ');
            // Empty parts from doubled underscores still add a space, so "a__b" becomes "A  B".
            if (!part.isEmpty()) s.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return s.toString();
    }
    private static String roman(int n) {
        // Levels above 5 fall back to digits, so level 6 shows as "6".
        return switch (n) { case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V"; default -> Integer.toString(n); };
    }
}
