// Stand-in for Minecraft's net.minecraft.server.Bootstrap, written from the mod's callers.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
        try (InputStream in = Bootstrap.class.getResourceAsStream("/host/enchantments.txt")) {
            if (in == null) throw new IllegalStateException("Missing resource host/enchantments.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+");
                ResourceLocation id = ResourceLocation.parse(parts[0]);
                if (!ENCHANTMENTS.containsKey(id))
                    ENCHANTMENTS.register(id, new Enchantment(Component.literal(Item.titleCase(id.getPath())), Integer.parseInt(parts[1])));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read host/enchantments.txt", e);
        }
    }
}
