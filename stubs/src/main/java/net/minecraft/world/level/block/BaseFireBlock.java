// Stand-in for Minecraft's net.minecraft.world.level.block.BaseFireBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(BlockBehaviour.Properties properties) { super(properties); }
}
