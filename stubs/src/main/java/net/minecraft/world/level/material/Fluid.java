// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid, written from the mod's callers.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid kind; its block is the block registered under the same id (air for the empty fluid). */
public class Fluid {
    private final ResourceLocation id;
    private final FluidState defaultState;

    public Fluid(ResourceLocation id) {
        this.id = id;
        this.defaultState = new FluidState(this);
    }

    public ResourceLocation id() { return id; }

    public FluidState defaultFluidState() { return defaultState; }

    /** The block that holds this fluid. */
    public BlockState legacyBlock() {
        return BuiltInRegistries.BLOCK.get(this == Fluids.EMPTY ? ResourceLocation.withDefaultNamespace("air") : id).defaultBlockState();
    }

    @Override public String toString() { return "Fluid[" + id + "]"; }
}
