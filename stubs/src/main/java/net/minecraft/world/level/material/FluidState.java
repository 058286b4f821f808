// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState, written from the mod's callers.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

/** The fluid in a block space (one state per fluid: every fluid block is a full source). */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public BlockState createLegacyBlock() { return type.legacyBlock(); }

    @Override public String toString() { return "FluidState[" + type.id() + "]"; }
}
