// Stand-in for Minecraft's net.minecraft.world.level.block.FireBlock, written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Fire: each tick it may burn away flammable neighbours and light air next to flammable blocks. */
public class FireBlock extends BaseFireBlock {
    private static final int BURN_ODDS = 60;
    private static final int IGNITE_ODDS = 30;

    public FireBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** One fire tick at pos (the loader calls it for fire blocks). */
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = random.nextInt(16);
        for (Direction d : Direction.values()) {
            int chance = d.getStepY() != 0 ? 250 : 300;
            checkBurnOut(level, pos.relative(d), chance, random, age, d.getOpposite());
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 4; dy++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    BlockPos target = pos.offset(dx, dy, dz);
                    if (!level.getBlockState(target).isAir() || !nextToFlammable(level, target)) continue;
                    if (random.nextInt(100) < IGNITE_ODDS) level.setBlock(target, defaultBlockState(), 3);
                }
            }
        }
        if (level.getBlockState(pos).getBlock() instanceof FireBlock && !nextToFlammable(level, pos) && random.nextInt(4) == 0) {
            level.removeBlock(pos, false);
        }
    }

    /** A flammable block at pos may burn: it becomes fire or is removed. */
    private void checkBurnOut(Level level, BlockPos pos, int chance, RandomSource random, int age, Direction face) {
        if (!level.getBlockState(pos).ignitedByLava() || random.nextInt(chance) >= BURN_ODDS) return;
        if (random.nextInt(age + 10) < 5) level.setBlock(pos, defaultBlockState(), 3);
        else level.removeBlock(pos, false);
    }

    private static boolean nextToFlammable(Level level, BlockPos pos) {
        for (Direction d : Direction.values()) if (level.getBlockState(pos.relative(d)).ignitedByLava()) return true;
        return false;
    }
}
