// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor, written from the mod's callers.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends payloads. In this single-process host only the local client exists: a payload for the player that
 * {@link #localPlayer} names is encoded with its registered codec, decoded again and handed to its handler at once;
 * payloads for any other player are dropped. A payload that cannot be encoded disconnects the player.
 */
public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PacketDistributor.class);

    /** Host hook: the server player the local client plays as, or null when no client is connected. */
    public static volatile Supplier<ServerPlayer> localPlayer = () -> null;
    /** Host hook: drops the player's connection, as the game does when a payload for it cannot be encoded. */
    public static volatile Consumer<ServerPlayer> disconnect = player -> {};

    /** The context handlers get: work runs at once, on the calling thread. */
    private static final IPayloadContext CONTEXT = task -> {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to process a synchronized task of a payload", e);
            return CompletableFuture.failedFuture(e);
        }
    };

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer local = localPlayer.get();
        if (player == null || local == null || player != local) return;
        deliver(player, payload);
        for (CustomPacketPayload extra : payloads) deliver(player, extra);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<T> registration = PayloadRegistrar.playToClientRegistration((CustomPacketPayload.Type<T>) payload.type());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " was sent but never registered");
        ByteBuf bytes = Unpooled.buffer();
        try {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes, player.registryAccess());
            try {
                registration.codec().encode(buf, (T) payload);
            } catch (RuntimeException e) {
                LOGGER.error("Disconnecting {}: Internal Exception: {}", player.getGameProfile().getName(), e.toString());
                disconnect.accept(player);
                return;
            }
            T received = registration.codec().decode(buf);
            if (buf.isReadable())
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread after decoding");
            registration.handler().handle(received, CONTEXT);
        } finally {
            bytes.release();
        }
    }
}
