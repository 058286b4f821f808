// Stand-in for Minecraft's net.minecraft.world.level.block.AbstractFurnaceBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractFurnaceBlock extends Block {
    protected AbstractFurnaceBlock(BlockBehaviour.Properties properties) { super(properties); }
}
