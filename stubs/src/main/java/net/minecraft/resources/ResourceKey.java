// Stand-in for Minecraft's net.minecraft.resources.ResourceKey, written from the mod's callers.
package net.minecraft.resources;

import java.util.Objects;
import net.minecraft.core.Registry;

/** A typed id: the registry it belongs to plus the id inside it. */
public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = Objects.requireNonNull(registryName);
        this.location = Objects.requireNonNull(location);
    }

    /**
     * Each call builds a new key, while the game hands back one shared instance per registry and
     * id; here equals compares both ids, so keys built separately still match.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation location) {
        return new ResourceKey<>(registryKey.location(), location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ROOT, location);
    }

    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registryName; }

    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.registryName.equals(registryName) && k.location.equals(location); }
    @Override public int hashCode() { return 31 * registryName.hashCode() + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
