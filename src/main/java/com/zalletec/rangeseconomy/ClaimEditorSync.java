/*
 * Builds a text snapshot of everything the claim configuration screen needs for one player in
 * their current dimension and sends it as a single payload, which the client hands to
 * ClaimEditorClient on its main thread. send writes newline-separated rows whose first field names
 * the row type: one F row with the free-claim flag and block price, then M rows for selectable mod
 * namespaces, then a P row per plot, each followed by that plot's G, O and A rows. Mod options
 * come from the registries and are kept in a static cache shared by every call.
 */
package com.zalletec.rangeseconomy;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Authoritative server-side snapshot for the claim configuration screen. */
public final class ClaimEditorSync {
    /**
     * Null until modOptions first runs; it then holds the immutable list from
     * discoverModNamespaces for the rest of the class's lifetime, so namespaces added later are
     * not picked up.
     */
    private static volatile List<Map.Entry<String, String>> cachedModOptions;

    private ClaimEditorSync() {
    }

    /**
     * The handler only queues ClaimEditorClient.accept with enqueueWork, so the snapshot is
     * applied on the client's main thread rather than the network thread.
     */
    public static void register(PayloadRegistrar registrar) {
        registrar.playToClient(Snapshot.TYPE, Snapshot.STREAM_CODEC, (packet, context) ->
                context.enqueueWork(() -> ClaimEditorClient.accept(packet)));
    }

    /**
     * URL-safe Base64 without padding never contains '|' or a newline, so free text such as names
     * and labels cannot break the row and field separators of the snapshot.
     */
    private static String b64(String value) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private static List<Map.Entry<String, String>> modOptions() {
        // Namespaces are taken from the block, item and entity registries and cached after the
        // first lookup; ModList is only used to add a prettier name for each namespace.
        List<Map.Entry<String, String>> result = cachedModOptions;
        if (result == null) {
            result = discoverModNamespaces();
            cachedModOptions = result;
        }
        return result;
    }

    /**
     * A TreeSet both removes duplicates and sorts the ids, so a namespace that owns blocks, items
     * and entities appears once and the screen lists mods alphabetically.
     */
    private static List<Map.Entry<String, String>> discoverModNamespaces() {
        Set<String> ids = new TreeSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ids.add(BuiltInRegistries.BLOCK.getKey(block).getNamespace());
        }
        for (net.minecraft.world.item.Item item : BuiltInRegistries.ITEM) {
            ids.add(BuiltInRegistries.ITEM.getKey(item).getNamespace());
        }
        for (net.minecraft.world.entity.EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            ids.add(BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace());
        }
        // Vanilla, this mod and the loader itself are dropped so that only third-party namespaces
        // are offered as mod rules.
        ids.remove("minecraft");
        ids.remove("rangeseconomy");
        ids.remove("neoforge");
        // Only ids made of lowercase letters, digits, '_', '.' and '-' survive, which keeps raw
        // ids from carrying a '|' into the M rows where they are written unencoded.
        ids.removeIf(id -> !id.matches("[a-z0-9_.-]+"));
        List<Map.Entry<String, String>> out = new ArrayList<>();
        for (String id : ids) {
            // A namespace without a matching mod container is labelled with its own id, so an
            // entry with no display name still appears in the list.
            String label = ModList.get().getModContainerById(id)
                    .map(container -> container.getModInfo().getDisplayName()).orElse(id);
            out.add(Map.entry(id, label));
        }
        return List.copyOf(out);
    }

    public static void send(ServerPlayer player) {
        EconomyData data = EconomyData.get(player.serverLevel().getServer());
        String dimension = player.serverLevel().dimension().location().toString();
        StringBuilder out = new StringBuilder();
        // The F row always comes first and is written exactly once, as F|free|price, where free is
        // 1 when the player still has a free claim available and 0 otherwise.
        out.append("F|").append(data.freeClaimAvailable(player.getUUID()) ? 1 : 0).append('|')
                .append(EconomyData.claimBlockPrice()).append('\n');
        for (Map.Entry<String, String> mod : modOptions()) {
            // Each M row is M|id|label, with only the label Base64-encoded because the id already
            // passed the character filter.
            out.append("M|").append(mod.getKey()).append('|').append(b64(mod.getValue())).append('\n');
        }
        for (EconomyData.EditorPlot plot : data.editorPlots(player, dimension)) {
            // G, O and A rows carry no plot id; the kind letter plus minX|minZ|maxX|maxZ repeats
            // the P row's key, so the receiver can only match rules to plots by that rectangle and
            // kind.
            String kind = plot.subdivision() ? "S" : "C";
            out.append("P|").append(kind).append('|').append(plot.minX()).append('|').append(plot.minZ()).append('|')
                    .append(plot.maxX()).append('|').append(plot.maxZ()).append('|').append(b64(plot.name()))
                    .append('|').append(plot.globalFlags()).append('|').append(plot.admin() ? 1 : 0)
                    .append('|').append(plot.pvpEnabled() ? 1 : 0).append('\n');
            // One G row per mod rule of the plot: G|kind|rect|modId|1 or 0, the last field being
            // the allowed flag.
            for (Map.Entry<String, Boolean> rule : plot.globalMods().entrySet()) {
                out.append("G|").append(kind).append('|').append(plot.minX()).append('|').append(plot.minZ())
                        .append('|').append(plot.maxX()).append('|').append(plot.maxZ()).append('|')
                        .append(rule.getKey()).append('|').append(rule.getValue() ? 1 : 0).append('\n');
            }
            // O rows flatten the per-player map: a player with three mod rules yields three rows,
            // each repeating that player's UUID before the mod id and flag.
            for (Map.Entry<java.util.UUID, Map<String, Boolean>> personal : plot.playerMods().entrySet()) {
                for (Map.Entry<String, Boolean> rule : personal.getValue().entrySet()) {
                    out.append("O|").append(kind).append('|').append(plot.minX()).append('|')
                            .append(plot.minZ()).append('|').append(plot.maxX()).append('|').append(plot.maxZ())
                            .append('|').append(personal.getKey()).append('|').append(rule.getKey())
                            .append('|').append(rule.getValue() ? 1 : 0).append('\n');
                }
            }
            for (Map.Entry<java.util.UUID, Integer> permission : plot.permissions().entrySet()) {
                // When the profile cache has no entry, the first eight characters of the UUID
                // string stand in, e.g. 123e4567-e89b-... becomes 123e4567.
                String name = player.serverLevel().getServer().getProfileCache().get(permission.getKey())
                        .map(profile -> profile.getName()).orElse(permission.getKey().toString().substring(0, 8));
                out.append("A|").append(kind).append('|').append(plot.minX()).append('|').append(plot.minZ())
                        .append('|').append(plot.maxX()).append('|').append(plot.maxZ()).append('|')
                        .append(permission.getKey()).append('|').append(b64(name)).append('|')
                        .append(permission.getValue()).append('\n');
            }
        }
        // The whole snapshot travels as a single payload; it is not split into slices the way the
        // claim map is, so its text is not held to the 32767-character cap of STRING_UTF8.
        PacketDistributor.sendToPlayer(player, new Snapshot(dimension, out.toString()));
    }

    public record Snapshot(String dimension, String data) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Snapshot> TYPE = new CustomPacketPayload.Type<>(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rangeseconomy", "claim_editor"));
        /**
         * The dimension uses the default STRING_UTF8 limit, while the data field allows up to
         * Integer.MAX_VALUE / 3 characters, so encoding does not reject a large snapshot.
         */
        public static final StreamCodec<ByteBuf, Snapshot> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Snapshot::dimension,
                ByteBufCodecs.stringUtf8(Integer.MAX_VALUE / 3), Snapshot::data,
                Snapshot::new);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
