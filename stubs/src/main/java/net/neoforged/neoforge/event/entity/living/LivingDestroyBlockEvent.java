// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent, written from the mod's callers.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A mob (e.g. a wither or ender dragon) is about to destroy a block; cancelling keeps the block. */
public class LivingDestroyBlockEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final BlockPos pos;
    private final BlockState state;

    public LivingDestroyBlockEvent(LivingEntity entity, BlockPos pos, BlockState state) {
        this.entity = entity;
        this.pos = pos;
        this.state = state;
    }

    public LivingEntity getEntity() { return entity; }
    public BlockPos getPos() { return pos; }
}
