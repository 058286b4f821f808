// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredBlock, written from the mod's callers.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

/** A DeferredHolder for a block. */
public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    protected DeferredBlock(ResourceKey<Block> key) { super(key); }
}
