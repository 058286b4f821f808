// Stand-in for Minecraft's net.minecraft.world.level.block.BedBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BedBlock extends Block {
    public BedBlock(BlockBehaviour.Properties properties) { super(properties); }
}
