// Stand-in for Minecraft's net.minecraft.world.level.block.CartographyTableBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CartographyTableBlock extends Block {
    public CartographyTableBlock(BlockBehaviour.Properties properties) { super(properties); }
}
