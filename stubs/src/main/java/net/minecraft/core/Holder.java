// Stand-in for Minecraft's net.minecraft.core.Holder, written from the mod's callers.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** A registry entry: one per registered value, so holders compare by identity. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
