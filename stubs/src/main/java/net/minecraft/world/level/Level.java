// Stand-in for Minecraft's net.minecraft.world.level.Level, written from the mod's callers.
package net.minecraft.world.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A flat world: every column is bedrock at y=-64, stone up to y=62, grass_block at y=63 and air above,
 * except where setBlock put something else. Also holds block entities, entities, particles and the clocks.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final int MIN_Y = -64, MAX_Y = 320, GROUND_Y = 63, BORDER = 30_000_000;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    /** Every block that differs from the flat ground, by BlockPos.asLong. */
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Every particle added, in order (the console may drain it). */
    public final List<Particle> particles = new ArrayList<>();
    private long gameTime;
    private long dayTime;
    private int capabilityInvalidations;

    public record Particle(ParticleOptions type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {}

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override public boolean isClientSide() { return isClientSide; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public int getMinBuildHeight() { return MIN_Y; }

    public boolean isOutsideBuildHeight(int y) { return y < MIN_Y || y >= MAX_Y; }

    /** Every chunk inside the world border is loaded. */
    public boolean hasChunkAt(BlockPos pos) { return Math.abs(pos.getX()) < BORDER && Math.abs(pos.getZ()) < BORDER; }

    private static BlockState groundState(int y) {
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (y < GROUND_Y) return Blocks.STONE.defaultBlockState();
        return (y == GROUND_Y ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    private static long column(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        BlockState set = blocks.get(pos.asLong());
        return set != null ? set : groundState(pos.getY());
    }

    /** Puts the state at pos (the flags are not used). False if nothing changed or pos is outside the world. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY()) || !hasChunkAt(pos) || getBlockState(pos) == state) return false;
        long key = pos.asLong();
        if (state == groundState(pos.getY())) blocks.remove(key);
        else blocks.put(key, state);
        columnTops.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        BlockEntity old = blockEntities.remove(key);
        if (old != null) old.setRemoved();
        BlockEntity created = state.getBlock().newBlockEntity(pos.immutable(), state);
        if (created != null) {
            created.setLevel(this);
            blockEntities.put(key, created);
        }
        return true;
    }

    /** Replaces the block with the fluid it holds (air for non-fluid blocks). */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getBlockState(pos).getFluidState().createLegacyBlock(), 3);
    }

    /**
     * Removes the block; with dropBlock what its loot table names (data/<ns>/loot_table/blocks/<path>.json on the
     * class path, its minecraft:item entries; no table, no drop) and any container contents drop as item entities.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        if (dropBlock) {
            for (ItemStack stack : lootTableItems(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) dropItem(pos, stack);
            if (getBlockEntity(pos) instanceof Container container) {
                for (int i = 0; i < container.getContainerSize(); i++) {
                    ItemStack stack = container.removeItem(i, Integer.MAX_VALUE);
                    if (!stack.isEmpty()) dropItem(pos, stack);
                }
            }
        }
        return removeBlock(pos, false);
    }

    /** One stack of each minecraft:item entry in each pool of the block's loot table. */
    private static List<ItemStack> lootTableItems(ResourceLocation block) {
        List<ItemStack> drops = new ArrayList<>();
        try (InputStream in = Level.class.getResourceAsStream("/data/" + block.getNamespace() + "/loot_table/blocks/" + block.getPath() + ".json")) {
            if (in == null) return drops;
            JsonObject table = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement pool : table.getAsJsonArray("pools"))
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries"))
                    if (entry.getAsJsonObject().get("type").getAsString().equals("minecraft:item"))
                        drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getAsJsonObject().get("name").getAsString()))));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the loot table of " + block, e);
        }
        return drops;
    }

    private void dropItem(BlockPos pos, ItemStack stack) {
        addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** One above the highest block in the column that the heightmap type counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.min(Math.max(columnTops.getOrDefault(column(x, z), GROUND_Y), GROUND_Y), MAX_Y - 1);
        for (int y = top; y >= MIN_Y; y--) {
            if (type.isOpaque(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    public long getGameTime() { return gameTime; }

    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    /** NeoForge: cached capabilities at pos are stale. Nothing is cached here; the calls are counted. */
    public void invalidateCapabilities(BlockPos pos) { capabilityInvalidations++; }

    public void addParticle(ParticleOptions type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new Particle(type, x, y, z, xSpeed, ySpeed, zSpeed));
    }

    /** Adds the entity to this level (its level() must already be this one). */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** The entities still alive in this level. */
    public List<Entity> getEntities() {
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        return List.copyOf(entities);
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof Player p) players.add(p);
        return players;
    }
}
