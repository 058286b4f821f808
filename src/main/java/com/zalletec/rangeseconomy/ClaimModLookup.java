/*
 * Returns the registry namespace, treated as the owning mod id, of a block state, item stack or
 * entity, by looking up its registry key in the matching built-in registry and taking the part
 * before the colon.
 */
package com.zalletec.rangeseconomy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Resolves the registry namespace (mod id) of blocks, items and entities. */
public final class ClaimModLookup {
    private ClaimModLookup() {
    }

    public static String block(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace();
    }

    public static String item(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
    }

    public static String entity(Entity entity) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getNamespace();
    }
}
