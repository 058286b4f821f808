// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, written from the mod's callers.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The built-in registries, created empty; Blocks, Items and EntityType fill them from their own static init. */
public final class BuiltInRegistries {
    /** Every built-in registry by its key's location (so a deferred register can find its target by key). */
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new Registry<>(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("pig")));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.CREATIVE_MODE_TAB));

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(Registry<T> registry) {
        REGISTRY.register(registry.key().location(), registry);
        return registry;
    }
}
