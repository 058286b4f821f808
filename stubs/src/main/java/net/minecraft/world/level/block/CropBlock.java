// Stand-in for Minecraft's net.minecraft.world.level.block.CropBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CropBlock extends Block {
    public CropBlock(BlockBehaviour.Properties properties) { super(properties); }
}
