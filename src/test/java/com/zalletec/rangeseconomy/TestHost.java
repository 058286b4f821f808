package com.zalletec.rangeseconomy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.Loader;

/** Boots the mod through the stand-in loader in a fresh game folder; each test class runs in its own JVM. */
final class TestHost {
    static Loader boot(String... otherMods) {
        try {
            Loader loader = new Loader(Files.createTempDirectory("rangeseconomy"), otherMods);
            loader.startServer();
            return loader;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs a typed command and returns, joined by newlines, every message the player got from it. */
    static String run(Loader loader, ServerPlayer player, String command) {
        player.messages.clear();
        loader.command(player, command);
        return messages(player);
    }

    /** The messages the player received since they were last read, one a line; the list is cleared. */
    static String messages(Player player) {
        List<String> lines = player.messages.stream().map(m -> m.text().getString()).toList();
        player.messages.clear();
        return String.join("\n", lines);
    }

    static Path world(Loader loader) {
        return loader.gameDir.resolve("world");
    }
}
