// Stand-in for Minecraft's net.minecraft.tags.TagKey, written from the mod's callers.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag of a registry; membership is decided by the registry's owner (e.g. BlockState.is). */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
