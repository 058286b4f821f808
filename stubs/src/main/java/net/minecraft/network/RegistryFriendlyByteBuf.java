// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf, written from the mod's callers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.core.RegistryAccess;

/** A ByteBuf view over a source buffer (own read/write indices, shared bytes) that also carries the registries. */
@SuppressWarnings("deprecation")
public class RegistryFriendlyByteBuf extends DuplicatedByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }
}
