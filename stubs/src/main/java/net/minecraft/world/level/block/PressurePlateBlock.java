// Stand-in for Minecraft's net.minecraft.world.level.block.PressurePlateBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PressurePlateBlock extends BasePressurePlateBlock {
    public PressurePlateBlock(BlockBehaviour.Properties properties) { super(properties); }
}
