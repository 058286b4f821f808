// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape, written from the mod's callers.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A block's shape: either empty or one box (in block-local coordinates). */
public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }
}
