// Stand-in for Minecraft's net.minecraft.world.level.block.BasePressurePlateBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BasePressurePlateBlock extends Block {
    protected BasePressurePlateBlock(BlockBehaviour.Properties properties) { super(properties); }
}
