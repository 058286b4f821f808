// Stand-in for Minecraft's net.minecraft.world.level.block.SweetBerryBushBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SweetBerryBushBlock extends Block {
    public SweetBerryBushBlock(BlockBehaviour.Properties properties) { super(properties); }
}
