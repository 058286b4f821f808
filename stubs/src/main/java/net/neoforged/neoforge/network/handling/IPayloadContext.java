// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext, written from the mod's callers.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

/** What a payload handler is given besides the payload. */
public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread; the future completes when it has run. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
