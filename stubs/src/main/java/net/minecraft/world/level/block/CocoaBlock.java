// Stand-in for Minecraft's net.minecraft.world.level.block.CocoaBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CocoaBlock extends Block {
    public CocoaBlock(BlockBehaviour.Properties properties) { super(properties); }
}
