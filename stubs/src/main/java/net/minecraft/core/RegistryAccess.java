// Stand-in for Minecraft's net.minecraft.core.RegistryAccess, written from the mod's callers.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** A plain holder of registries by registry key. */
public class RegistryAccess implements HolderLookup.Provider {
    /**
     * The game's RegistryAccess is an interface; here one map holds the registries, and add
     * replaces any registry already stored under the same key.
     */
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess(Registry<?>... registries) {
        for (Registry<?> r : registries) add(r);
    }

    public RegistryAccess add(Registry<?> registry) {
        registries.put(registry.key(), registry);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) registries.get(key));
    }

    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    @Override public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) { return registry(key); }
}
