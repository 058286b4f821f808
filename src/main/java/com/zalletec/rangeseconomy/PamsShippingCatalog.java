package com.zalletec.rangeseconomy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Holds the explicit shipping prices for Pam's HarvestCraft 2 items, read from their own config
 * file in the game's config folder.
 */
public final class PamsShippingCatalog {
    private PamsShippingCatalog() {
    }

    private static final Path FILE = Path.of("config", "rangeseconomy-pams-shipping-prices.toml");
    private static final String KEY = "pamsShipping.items";

    // Replaced whole on each reload, so a lookup never sees a half-read catalog.
    private static volatile Map<ResourceLocation, Long> prices = Map.of();

    /**
     * Reads the catalog file, writing it with the default list first when it does not exist yet.
     * Entries use the "modid:item=price" form of the other shipping lists; invalid entries are
     * skipped with a warning, and the first entry for an item wins.
     */
    public static void reload(MinecraftServer server) {
        Map<ResourceLocation, Long> loaded = new HashMap<>();
        // sync() makes save() write the file before it returns.
        try (CommentedFileConfig file = CommentedFileConfig.builder(FILE, TomlFormat.instance()).sync().build()) {
            if (Files.notExists(FILE)) {
                Files.createDirectories(FILE.getParent());
                file.set(KEY, defaults());
                file.setComment(KEY, " Pam's HarvestCraft 2 shipping prices. Format: modid:item=price.");
                file.save();
            } else {
                file.load();
            }
            Object entries = file.get(KEY);
            if (!(entries instanceof List<?> list)) {
                RangesEconomy.LOGGER.warn("No item list under {} in {}; Pam's shipping prices are empty", KEY, FILE);
            } else {
                for (Object entry : list) {
                    if (!addEntry(loaded, entry)) RangesEconomy.LOGGER.warn("Skipping invalid Pam's shipping price entry: {}", entry);
                }
            }
        } catch (IOException | RuntimeException e) {
            RangesEconomy.LOGGER.warn("Could not read " + FILE + "; Pam's shipping prices are empty", e);
        }
        prices = Map.copyOf(loaded);
    }

    /** The listed price, or 0 for an item that is not listed. */
    public static long price(ResourceLocation id) {
        return prices.getOrDefault(id, 0L);
    }

    private static boolean addEntry(Map<ResourceLocation, Long> loaded, Object value) {
        if (!(value instanceof String s)) return false;
        // Splits at the last '=', as ShippingPrices does.
        int equals = s.lastIndexOf('=');
        if (equals <= 0) return false;
        ResourceLocation id = ResourceLocation.tryParse(s.substring(0, equals).trim());
        if (id == null) return false;
        long price;
        try {
            price = Long.parseLong(s.substring(equals + 1).trim());
        } catch (NumberFormatException ex) {
            return false;
        }
        if (price < 0) return false;
        loaded.putIfAbsent(id, price);
        return true;
    }

    private static List<String> defaults() {
        return List.of(
                "pamhc2crops:tomatoitem=2", "pamhc2crops:cornitem=2", "pamhc2crops:lettuceitem=2",
                "pamhc2crops:onionitem=2", "pamhc2crops:riceitem=2", "pamhc2crops:peanutitem=2",
                "pamhc2crops:cucumberitem=2", "pamhc2crops:bellpepperitem=3", "pamhc2crops:strawberryitem=2",
                "pamhc2crops:blueberryitem=2", "pamhc2crops:garlicitem=2", "pamhc2crops:gingeritem=3",
                "pamhc2trees:bananaitem=3", "pamhc2trees:cherryitem=3",
                "pamhc2trees:lemonitem=3", "pamhc2trees:orangeitem=3", "pamhc2trees:peachitem=3"
        );
    }
}
