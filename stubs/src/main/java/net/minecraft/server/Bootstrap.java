// Stand-in for Minecraft's net.minecraft.server.Bootstrap, written from the mod's callers.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/** Fills the vanilla registries once: blocks, items, entity types, then enchantments. */
public final class Bootstrap {
    /** The enchantment registry (from host/enchantments.txt, "id max_level"); the server's RegistryAccess holds it. */
    public static final Registry<Enchantment> ENCHANTMENTS = new Registry<>(Registries.ENCHANTMENT);

    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        initialize("net.minecraft.world.level.block.Blocks");
        initialize("net.minecraft.world.item.Items");
        initialize("net.minecraft.world.entity.EntityType");
        registerEnchantments();
    }

    private static void initialize(String className) {
        try {
            Class.forName(className, true, Bootstrap.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void registerEnchantments() {
        for (String[] parts : hostData("enchantments.txt")) {
            ResourceLocation id = ResourceLocation.parse(parts[0]);
            if (!ENCHANTMENTS.containsKey(id))
                ENCHANTMENTS.register(id, new Enchantment(Component.literal(Item.titleCase(id.getPath())), Integer.parseInt(parts[1])));
        }
    }

    /** The rows of a host data file under host/ (blank lines and # comments skipped), each split at white space. */
    public static List<String[]> hostData(String file) {
        try (InputStream in = Bootstrap.class.getResourceAsStream("/host/" + file)) {
            if (in == null) throw new IllegalStateException("Missing resource host/" + file);
            return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().map(String::strip)
                    .filter(line -> !line.isEmpty() && !line.startsWith("#")).map(line -> line.split("\\s+")).toList();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read host/" + file, e);
        }
    }
}
