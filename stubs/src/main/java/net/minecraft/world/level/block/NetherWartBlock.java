// Stand-in for Minecraft's net.minecraft.world.level.block.NetherWartBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class NetherWartBlock extends Block {
    public NetherWartBlock(BlockBehaviour.Properties properties) { super(properties); }
}
