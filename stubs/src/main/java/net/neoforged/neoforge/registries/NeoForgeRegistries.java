// Stand-in for NeoForge's net.neoforged.neoforge.registries.NeoForgeRegistries, written from the mod's callers.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;

/** NeoForge's own registries. They are also listed in BuiltInRegistries.REGISTRY, after the vanilla ones. */
public final class NeoForgeRegistries {
    /** Condition codecs by condition type id (e.g. rangeseconomy:crafting_enabled). */
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS = new Registry<>(Keys.CONDITION_CODECS);

    static {
        BuiltInRegistries.REGISTRY.register(Keys.CONDITION_CODECS.location(), CONDITION_SERIALIZERS);
    }

    private NeoForgeRegistries() {}

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_CODECS =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "condition_codecs"));

        private Keys() {}
    }

    /** Host: the registry with this key (vanilla or NeoForge), or null. */
    public static Registry<?> byKey(ResourceKey<? extends Registry<?>> key) {
        return BuiltInRegistries.REGISTRY.get(key.location());
    }

    /** Host: every registry in RegisterEvent order (vanilla ones first, in their creation order). */
    public static List<Registry<?>> all() {
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(all::add);
        return all;
    }
}
