// Stand-in for Minecraft's net.minecraft.core.HolderLookup, written from the mod's callers.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    /** Gives access to registries while loading and saving (items with enchantments). */
    interface Provider {
        <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);
    }
}
