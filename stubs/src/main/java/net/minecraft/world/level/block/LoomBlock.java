// Stand-in for Minecraft's net.minecraft.world.level.block.LoomBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LoomBlock extends Block {
    public LoomBlock(BlockBehaviour.Properties properties) { super(properties); }
}
