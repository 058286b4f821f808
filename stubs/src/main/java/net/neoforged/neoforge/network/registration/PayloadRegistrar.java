// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar, written from the mod's callers.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload types with their codec and handler, for one network version. */
public class PayloadRegistrar {
    /** One registered server-to-client payload. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {}

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> PLAY_TO_CLIENT = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        synchronized (PLAY_TO_CLIENT) {
            if (PLAY_TO_CLIENT.containsKey(type)) throw new IllegalStateException("Payload " + type.id() + " is already registered");
            PLAY_TO_CLIENT.put(type, new Registration<>(type, codec, handler, version));
        }
        return this;
    }

    /** Host: the registration of a server-to-client payload type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> playToClientRegistration(CustomPacketPayload.Type<T> type) {
        synchronized (PLAY_TO_CLIENT) { return (Registration<T>) PLAY_TO_CLIENT.get(type); }
    }
}
