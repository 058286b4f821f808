// Stand-in for Minecraft's net.minecraft.world.level.block.AnvilBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AnvilBlock extends Block {
    public AnvilBlock(BlockBehaviour.Properties properties) { super(properties); }
}
