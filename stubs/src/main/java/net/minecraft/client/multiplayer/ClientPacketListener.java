// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener, written from the mod's callers.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

/** The client's connection: commands go to the server through a hook the loader sets. */
public class ClientPacketListener {
    /** Receives each command sent (without a leading slash); set by the loader. */
    public static Consumer<String> commandHook = command -> {};

    public void sendCommand(String command) {
        commandHook.accept(command);
    }
}
