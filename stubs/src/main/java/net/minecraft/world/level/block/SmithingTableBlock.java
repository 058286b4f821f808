// Stand-in for Minecraft's net.minecraft.world.level.block.SmithingTableBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SmithingTableBlock extends Block {
    public SmithingTableBlock(BlockBehaviour.Properties properties) { super(properties); }
}
