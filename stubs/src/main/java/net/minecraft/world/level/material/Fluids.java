// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids, written from the mod's callers.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(ResourceLocation.withDefaultNamespace("empty"));
    public static final FlowingFluid WATER = new FlowingFluid(ResourceLocation.withDefaultNamespace("water"));
    public static final FlowingFluid LAVA = new FlowingFluid(ResourceLocation.withDefaultNamespace("lava"));

    private Fluids() {}

    /** The fluid named by a path ("water", "lava"), or EMPTY. */
    public static Fluid byName(String name) {
        return switch (name) {
            case "water" -> WATER;
            case "lava" -> LAVA;
            default -> EMPTY;
        };
    }
}
