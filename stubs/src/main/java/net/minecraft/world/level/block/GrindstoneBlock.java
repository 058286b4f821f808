// Stand-in for Minecraft's net.minecraft.world.level.block.GrindstoneBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class GrindstoneBlock extends Block {
    public GrindstoneBlock(BlockBehaviour.Properties properties) { super(properties); }
}
