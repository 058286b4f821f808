// Stand-in for Minecraft's net.minecraft.core.Registry, written from the mod's callers.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A plain id-to-value registry in registration order. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    /** A registry whose get(id) answers the value of defaultId for unknown ids (like the item registry's air). */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registration is accepted at any time here, whereas Minecraft's registries refuse new entries
     * once they have been frozen.
     */
    @SuppressWarnings("unchecked")
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create((ResourceKey<? extends Registry<T>>) key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        values.add(value);
        return value;
    }

    /**
     * An unregistered value gives null here even when defaultId is set, unlike Minecraft's
     * defaulted registries, which answer their default id for it.
     */
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId.values()).stream(); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> resourceKey) { return Optional.ofNullable(byId.get(resourceKey.location())); }
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    @Override public Iterator<T> iterator() { return Collections.unmodifiableList(new ArrayList<>(values)).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + ", " + values.size() + " entries]"; }
}
