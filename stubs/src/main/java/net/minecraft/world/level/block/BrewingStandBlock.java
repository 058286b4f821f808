// Stand-in for Minecraft's net.minecraft.world.level.block.BrewingStandBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BrewingStandBlock extends Block {
    public BrewingStandBlock(BlockBehaviour.Properties properties) { super(properties); }
}
