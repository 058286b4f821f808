// Stand-in for Minecraft's net.minecraft.server.MinecraftServer, written from the mod's callers.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/** The game server of one world folder: the overworld, nether and end, the players, and the tick counter. */
public class MinecraftServer {
    private final Path worldDir;
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameProfileCache profileCache;
    private final PlayerList playerList;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        Bootstrap.bootStrap();
        this.worldDir = worldDir;
        this.profileCache = new GameProfileCache(worldDir.toAbsolutePath().resolveSibling("usercache.json")); // in the game folder
        this.registryAccess = new RegistryAccess(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE, Bootstrap.ENCHANTMENTS);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        this.playerList = new PlayerList(this);
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /** The level of that dimension, or null. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public PlayerList getPlayerList() { return playerList; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public RegistryAccess registryAccess() { return registryAccess; }

    /** The world folder (level data under data/, per-world configs under serverconfig/). */
    public Path getWorldPath() { return worldDir; }

    public int getTickCount() { return tickCount; }

    /** One server tick: the counter goes up, then every level ticks (clocks and entities, players included). */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick();
    }

    /** Writes every level's dirty saved data and its blocks. */
    public void saveAll() {
        for (ServerLevel level : getAllLevels()) level.save();
    }
}
