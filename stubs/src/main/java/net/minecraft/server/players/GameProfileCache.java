// Stand-in for Minecraft's net.minecraft.server.players.GameProfileCache, written from the mod's callers.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** Profiles of every player seen, by id and by name, kept in a file (usercache.json of the game folder) over restarts. */
public class GameProfileCache {
    private final Path file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    /** Reads the profiles the file holds, if it exists. */
    public GameProfileCache(Path file) {
        this.file = file;
        if (!Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file)) {
            for (JsonElement element : new JsonParser().parse(reader).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                put(new GameProfile(UUID.fromString(entry.get("uuid").getAsString()), entry.get("name").getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Remembers the profile and writes the file. */
    public void add(GameProfile profile) {
        put(profile);
        JsonArray entries = new JsonArray();
        for (GameProfile known : byId.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", known.getName());
            entry.addProperty("uuid", known.getId().toString());
            entries.add(entry);
        }
        try { Files.writeString(file, entries.toString()); }
        catch (IOException e) { throw new UncheckedIOException("Cannot write " + file, e); }
    }

    private void put(GameProfile profile) {
        GameProfile old = byId.put(profile.getId(), profile);
        if (old != null) byName.remove(old.getName().toLowerCase(Locale.ROOT));
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }
}
