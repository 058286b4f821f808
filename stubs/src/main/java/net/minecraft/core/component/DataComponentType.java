// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType, written from the mod's callers.
package net.minecraft.core.component;

import java.util.function.BiFunction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** A typed item-stack component with its id and its NBT form (used by ItemStack.save / parseOptional). */
public final class DataComponentType<T> {
    private final ResourceLocation id;
    private final BiFunction<T, HolderLookup.Provider, Tag> writer;
    private final BiFunction<Tag, HolderLookup.Provider, T> reader;

    public DataComponentType(ResourceLocation id, BiFunction<T, HolderLookup.Provider, Tag> writer, BiFunction<Tag, HolderLookup.Provider, T> reader) {
        this.id = id;
        this.writer = writer;
        this.reader = reader;
    }

    public ResourceLocation id() { return id; }
    public Tag write(T value, HolderLookup.Provider registries) { return writer.apply(value, registries); }
    /** Returns null when the tag cannot be read. */
    public T read(Tag tag, HolderLookup.Provider registries) { return reader.apply(tag, registries); }
    @Override public String toString() { return id.toString(); }
}
