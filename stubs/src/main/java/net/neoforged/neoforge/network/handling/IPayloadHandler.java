// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadHandler, written from the mod's callers.
package net.neoforged.neoforge.network.handling;

/** Handles one received payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
