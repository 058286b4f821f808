// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult, written from the mod's callers.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Where a player's look hits a block: the point, the face and the block. */
public class BlockHitResult {
    private final Vec3 location;
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this.location = location;
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    public Direction getDirection() { return direction; }
    public BlockPos getBlockPos() { return blockPos; }
}
