/*
 * Boots the mod with no other mods listed and checks its start from end to end. Each block and
 * item is registered, and the creative tab holds all eight items. Each block drops its own named
 * item when broken, and the balance and claim commands answer. The bank screen renders to a
 * non-empty screenshot, and a claim survives a server restart. A second test loads EconomySync
 * through a class loader that refuses every net.minecraft.client class, as a dedicated server
 * would.
 */
package com.zalletec.rangeseconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Loader;
import org.junit.jupiter.api.Test;

/** The start (issue 3) and registration (J27): the loader boots the mod, the blocks drop their items, commands answer, a restart keeps a claim. */
class StartTest {
    @Test
    void bootsRegistersAnswersAndKeepsAClaimOverARestart() throws Exception {
        Loader loader = TestHost.boot();
        // The order of these ids matches the order of the expected drop names checked below.
        String[] ids = {"shipping_crate", "market", "shop_stall", "auction_house", "bank", "ore_market", "egg_market", "book_market"};
        for (String id : ids) {
            ResourceLocation key = ResourceLocation.fromNamespaceAndPath("rangeseconomy", id);
            assertTrue(BuiltInRegistries.BLOCK.containsKey(key), id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(key), id);
        }
        CreativeModeTab tab = RangesEconomy.ECONOMY_TAB.get();
        // Counts distinct items, so repeats in the tab pass, but any of the eight that is missing
        // fails.
        assertEquals(8, tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, loader.server.registryAccess())).stream().map(ItemStack::getItem).distinct().count());

        // Each block, placed and broken, drops one of its own item (its loot table), named by the lang file.
        ServerPlayer alice = loader.player("alice");
        for (int i = 0; i < ids.length; i++) {
            // Blocks are two apart along x (20, 22, … 34), so no two of them touch.
            loader.place(alice, "rangeseconomy:" + ids[i], new BlockPos(20 + 2 * i, 64, 20));
            assertTrue(loader.breakBlock(alice, new BlockPos(20 + 2 * i, 64, 20)), ids[i]);
        }
        // The drops are compared as an ordered list, so they must appear in the order the blocks
        // were broken.
        assertEquals(List.of("1 Shipping Crate", "1 Building Market", "1 Player Shop Stall", "1 Auction House", "1 Bank", "1 Ore Market",
                "1 Spawn Egg Market", "1 Enchanted Book Market"), loader.server.overworld().getEntities().stream()
                .filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem()).map(i -> i.getCount() + " " + i.getHoverName().getString()).toList());

        // A new player's starting balance.
        assertEquals("Balance: $1000", TestHost.run(loader, alice, "range balance"));
        assertTrue(TestHost.run(loader, alice, "range claim").startsWith("Claim confirmed"));

        // Block (3, 64, 3) lies inside the claim just made, which covers -5 to 4 on both axes.
        loader.place(alice, "rangeseconomy:bank", new BlockPos(3, 64, 3));
        loader.use(alice, new BlockPos(3, 64, 3));
        Path png = loader.gameDir.resolve("bank.png");
        Minecraft.getInstance().renderScreen(0, 0);
        Minecraft.getInstance().saveScreenshot(png);
        // A non-empty file shows that the screenshot was written, and the drawn-text check then
        // shows that the bank screen opened by use was rendered.
        assertTrue(Files.size(png) > 0);
        assertTrue(Minecraft.getInstance().lastFrame().drawnText().contains("BANK BALANCE"));

        loader.stopServer();
        loader.startServer();
        ServerPlayer back = loader.player("alice");
        // The claim is kept over the restart and listed as an inclusive block range: -5 to 4 is
        // ten blocks across.
        assertEquals("minecraft:overworld (-5, -5) to (4, 4)", TestHost.run(loader, back, "range claims"));
    }

    /** A dedicated server has no client classes: the payload registration's class must still load and verify there. */
    @Test
    void payloadRegistrationLinksWithoutTheClientClasses() throws Exception {
        // Covers the mod's own code location, with the test loader as parent for everything else.
        ClassLoader server = new URLClassLoader(new URL[] {EconomySync.class.getProtectionDomain().getCodeSource().getLocation()}, StartTest.class.getClassLoader()) {
            @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Any client class fails to load, as it would on a dedicated server.
                if (name.startsWith("net.minecraft.client.")) throw new ClassNotFoundException(name);
                if (!name.startsWith("com.zalletec.")) return super.loadClass(name, resolve);
                // Mod classes are defined by this loader itself rather than taken from the parent,
                // so every class EconomySync links against passes through the client check above.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        // With initialize true the class is linked and its static initialiser runs. The loader
        // check proves it came from the restricted loader and not from the parent.
        assertEquals(server, Class.forName(EconomySync.class.getName(), true, server).getClassLoader());
    }
}
