// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel, written from the mod's callers.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A server level. Its folder is the world folder for the overworld, else dimensions/<ns>/<path>; saved data lives
 * in <folder>/data, placed blocks (and container contents) and the clocks in <folder>/blocks.dat.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path directory;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        ResourceLocation id = dimension.location();
        // Every non-overworld dimension, the nether and end included, goes under
        // dimensions/<ns>/<path>, whereas the game keeps the nether in DIM-1 and the end in DIM1
        // inside the world folder.
        this.directory = dimension.equals(OVERWORLD) ? server.getWorldPath()
                : server.getWorldPath().resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
        this.dataStorage = new DimensionDataStorage(directory.resolve("data"), server.registryAccess());
        loadBlocks();
    }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    /** One tick: game time and day time advance and every entity here ticks. */
    public void tick() {
        // Day time here always advances with game time, while the game moves day time only when
        // the daylight cycle rule is on and does much more per tick (weather, chunks, block
        // ticks).
        setGameTime(getGameTime() + 1);
        setDayTime(getDayTime() + 1);
        for (Entity e : getEntities()) if (e.level() == this && !e.isRemoved()) e.tick();
    }

    /** Writes dirty saved data, the placed blocks and the game and day time. */
    public void save() {
        // The game saves chunks to region files and the clocks to level.dat; this stub writes
        // every placed block, its container items and both clocks to one blocks.dat per dimension.
        dataStorage.save();
        ListTag list = new ListTag();
        for (Map.Entry<Long, BlockState> entry : blocks.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putLong("pos", entry.getKey());
            tag.putString("id", BuiltInRegistries.BLOCK.getKey(entry.getValue().getBlock()).toString());
            if (getBlockEntity(BlockPos.of(entry.getKey())) instanceof Container container) {
                ListTag items = new ListTag();
                for (int i = 0; i < container.getContainerSize(); i++) {
                    if (container.getItem(i).isEmpty()) continue;
                    CompoundTag slot = new CompoundTag();
                    slot.putInt("Slot", i);
                    slot.put("item", container.getItem(i).save(registryAccess()));
                    items.add(slot);
                }
                tag.put("items", items);
            }
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("blocks", list);
        root.putLong("Time", getGameTime());
        root.putLong("DayTime", getDayTime());
        try {
            NbtIo.writeCompressed(root, directory.resolve("blocks.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save blocks of " + dimension().location(), e);
        }
    }

    private void loadBlocks() {
        Path file = directory.resolve("blocks.dat");
        if (!Files.exists(file)) return;
        try {
            CompoundTag root = NbtIo.readCompressed(file);
            setGameTime(root.getLong("Time"));
            setDayTime(root.getLong("DayTime"));
            for (Tag t : root.getList("blocks", Tag.TAG_COMPOUND)) {
                CompoundTag tag = (CompoundTag) t;
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("id")));
                BlockPos pos = BlockPos.of(tag.getLong("pos"));
                setBlock(pos, block.defaultBlockState(), 3);
                if (getBlockEntity(pos) instanceof Container container) {
                    for (Tag s : tag.getList("items", Tag.TAG_COMPOUND)) {
                        CompoundTag slot = (CompoundTag) s;
                        container.setItem(slot.getInt("Slot"), ItemStack.parseOptional(registryAccess(), slot.getCompound("item")));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read blocks of " + dimension().location(), e);
        }
    }
}
