// Stand-in for Minecraft's net.minecraft.world.level.block.CaveVinesBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CaveVinesBlock extends Block {
    public CaveVinesBlock(BlockBehaviour.Properties properties) { super(properties); }
}
