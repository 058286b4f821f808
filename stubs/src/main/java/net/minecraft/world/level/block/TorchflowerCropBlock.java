// Stand-in for Minecraft's net.minecraft.world.level.block.TorchflowerCropBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TorchflowerCropBlock extends CropBlock {
    public TorchflowerCropBlock(BlockBehaviour.Properties properties) { super(properties); }
}
