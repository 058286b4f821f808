// Stand-in for Minecraft's net.minecraft.world.level.block.EnchantingTableBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class EnchantingTableBlock extends Block {
    public EnchantingTableBlock(BlockBehaviour.Properties properties) { super(properties); }
}
