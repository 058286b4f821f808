// Stand-in for Minecraft's net.minecraft.world.level.block.PitcherCropBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PitcherCropBlock extends Block {
    public PitcherCropBlock(BlockBehaviour.Properties properties) { super(properties); }
}
