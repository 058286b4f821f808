// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour, written from the mod's callers.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ContainerBlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The behaviour a block gets from its Properties; BlockState asks its block through these methods. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    protected FluidState getFluidState(BlockState state) { return properties.fluid.defaultFluidState(); }

    public MapColor defaultMapColor() { return properties.mapColor; }

    /** A new block entity for a block placed at pos, or null: blocks with container slots get a container. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return properties.containerSlots > 0 ? new ContainerBlockEntity(pos, state, properties.containerSlots) : null;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean isAir;
        boolean ignitedByLava;
        MapColor mapColor = MapColor.STONE;
        Fluid fluid = Fluids.EMPTY;
        int containerSlots;
        final Set<ResourceLocation> tags = new LinkedHashSet<>();

        public static Properties of() { return new Properties(); }

        public Properties strength(float strength) { return strength(strength, strength); }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties noCollission() { hasCollision = false; return this; }

        public Properties air() { isAir = true; hasCollision = false; return this; }

        public Properties ignitedByLava() { ignitedByLava = true; return this; }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }

        /** The block is this fluid's block (water, lava): no collision and a non-empty fluid state. */
        public Properties liquid(Fluid fluid) { this.fluid = fluid; hasCollision = false; return this; }

        /** The block has a container block entity with this many slots. */
        public Properties container(int slots) { containerSlots = slots; return this; }

        /** The block belongs to this block tag. */
        public Properties tag(ResourceLocation tag) { tags.add(tag); return this; }
    }
}
