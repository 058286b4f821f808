// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel, written from the mod's callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The client's view of a level: blocks, heights and loaded chunks are read from the server level
 * it mirrors (client and server run in one process). Entities added here (the client's players)
 * and particles are its own.
 */
public class ClientLevel extends Level {
    private final Level mirrored;

    public ClientLevel(Level mirrored) {
        super(mirrored.dimension(), true, mirrored.registryAccess());
        this.mirrored = mirrored;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return mirrored.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return mirrored.getBlockEntity(pos);
    }

    /** Writes go to the mirrored level, so the view stays the same as the server's. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return mirrored.setBlock(pos, state, flags);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return mirrored.getHeight(type, x, z);
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return mirrored.hasChunkAt(pos);
    }

    @Override
    public int getMinBuildHeight() {
        return mirrored.getMinBuildHeight();
    }

    /** The players the client knows of (added with addFreshEntity). */
    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : getEntities()) if (entity instanceof AbstractClientPlayer player) players.add(player);
        return players;
    }
}
