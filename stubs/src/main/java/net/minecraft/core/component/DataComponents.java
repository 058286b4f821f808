// Stand-in for Minecraft's net.minecraft.core.component.DataComponents, written from the mod's callers.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    /** Every component type by id, for reading saved stacks. */
    public static final Map<ResourceLocation, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    /**
     * The game saves a custom name as a full text component; here only its plain text is kept and
     * read back as a literal, so a translatable name comes back already translated.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            (name, registries) -> StringTag.valueOf(name.getString()),
            (tag, registries) -> tag instanceof StringTag s ? Component.literal(s.getAsString()) : null);

    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments",
            DataComponents::writeEnchantments, DataComponents::readEnchantments);

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String path, java.util.function.BiFunction<T, HolderLookup.Provider, Tag> writer,
                                                     java.util.function.BiFunction<Tag, HolderLookup.Provider, T> reader) {
        // Types go only into the static BY_ID map here, not into a game registry of component
        // types.
        DataComponentType<T> type = new DataComponentType<>(ResourceLocation.withDefaultNamespace(path), writer, reader);
        BY_ID.put(type.id(), type);
        return type;
    }

    // Saved as {levels:{"minecraft:sharpness":3, ...}}.
    private static Tag writeEnchantments(ItemEnchantments enchantments, HolderLookup.Provider registries) {
        CompoundTag levels = new CompoundTag();
        for (Map.Entry<Holder<Enchantment>, Integer> e : enchantments.entrySet()) {
            ResourceLocation id = e.getKey() instanceof Holder.Reference<Enchantment> ref ? ref.key().location() : null;
            if (id != null) levels.putInt(id.toString(), e.getValue());
        }
        CompoundTag tag = new CompoundTag();
        tag.put("levels", levels);
        return tag;
    }

    private static ItemEnchantments readEnchantments(Tag tag, HolderLookup.Provider registries) {
        if (!(tag instanceof CompoundTag compound)) return null;
        Registry<Enchantment> registry = registries == null ? Bootstrap.ENCHANTMENTS
                : registries.<Enchantment>lookup(Registries.ENCHANTMENT).orElse(Bootstrap.ENCHANTMENTS);
        CompoundTag levels = compound.getCompound("levels");
        ItemEnchantments.Mutable out = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (String key : levels.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            if (id == null) continue;
            registry.getHolder(ResourceKey.create(Registries.ENCHANTMENT, id)).ifPresent(h -> out.set(h, levels.getInt(key)));
        }
        return out.toImmutable();
    }
}
