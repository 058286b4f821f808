// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapability, written from the mod's callers.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of object (type T) that blocks can offer, asked for with a context (type C, e.g. a side). */
public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new IdentityHashMap<>();

    public BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    synchronized void addProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        providers.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    /** Host lookup (NeoForge's Level.getCapability): asks the providers registered for the block at pos, in order; null if none answers. */
    public T getCapability(Level level, BlockPos pos, C context) {
        BlockState state = level.getBlockState(pos);
        List<IBlockCapabilityProvider<T, C>> list;
        synchronized (this) {
            List<IBlockCapabilityProvider<T, C>> registered = providers.get(state.getBlock());
            if (registered == null) return null;
            list = new ArrayList<>(registered);
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        for (IBlockCapabilityProvider<T, C> provider : list) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        return null;
    }

    @Override public String toString() { return "BlockCapability[" + name + "]"; }
}
