/*
 * Pushes the server's claim rectangles to each client in revisioned slices for display on the
 * client map. Once a second per player, tick compares the data's current map plots with the last
 * seen list, bumps a single shared revision when they differ, and resends every dimension to any
 * player whose delivered revision is behind. Clients rebuild a dimension only when all of its
 * slices for one revision have arrived.
 */
package com.zalletec.rangeseconomy;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClaimMapSync {
    /**
     * Static state belongs to one running server; tick resets it when it sees a different server
     * instance, so a newly opened world starts again from revision 0.
     */
    private static MinecraftServer server;
    private static List<EconomyData.MapPlot> latest = List.of();
    /**
     * One counter for all dimensions: a change in any dimension resends every dimension to every
     * player.
     */
    private static long revision = 0L;
    private static final Map<UUID, Long> delivered = new HashMap<>();
    private static final int ENTRIES_PER_CHUNK = 48;

    private ClaimMapSync() {
    }

    public static void register(PayloadRegistrar registrar) {
        registrar.playToClient(Chunk.TYPE, Chunk.STREAM_CODEC, (packet, context) -> context.enqueueWork(() -> ClaimMapClient.accept(packet)));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Forgetting the player's delivered revision on login forces a full resend on their next
        // second of ticks.
        if (event.getEntity() instanceof ServerPlayer player) delivered.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Runs only every 20th tick of each player, so at most one comparison and resend per
        // player per second.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;
        MinecraftServer running = player.serverLevel().getServer();
        if (server != running) {
            server = running;
            latest = List.of();
            revision = 0L;
            delivered.clear();
        }
        List<EconomyData.MapPlot> current = EconomyData.get(running).mapPlots();
        if (!current.equals(latest)) {
            latest = current;
            revision++;
        }
        if (java.util.Objects.equals(delivered.get(player.getUUID()), revision)) return;

        Map<String, List<EconomyData.MapPlot>> grouped = new TreeMap<>();
        for (EconomyData.MapPlot plot : latest) grouped.computeIfAbsent(plot.dimension(), ignored -> new ArrayList<>()).add(plot);
        // Every loaded level gets an entry even without plots, so the client receives an empty
        // slice that clears stale claims there; the TreeMap sends dimensions in sorted order.
        for (ServerLevel level : running.getAllLevels()) grouped.computeIfAbsent(level.dimension().location().toString(), ignored -> new ArrayList<>());

        for (Map.Entry<String, List<EconomyData.MapPlot>> entry : grouped.entrySet()) {
            List<EconomyData.MapPlot> plots = entry.getValue();
            // Ceiling division with a minimum of one: 100 plots give (100 + 47) / 48 = 3 slices of
            // 48, 48 and 4 rows; 0 plots still give one empty slice.
            int total = Math.max(1, (plots.size() + ENTRIES_PER_CHUNK - 1) / ENTRIES_PER_CHUNK);
            for (int chunk = 0; chunk < total; chunk++) {
                StringJoiner rows = new StringJoiner("\n");
                for (int i = chunk * ENTRIES_PER_CHUNK; i < Math.min((chunk + 1) * ENTRIES_PER_CHUNK, plots.size()); i++) {
                    EconomyData.MapPlot plot = plots.get(i);
                    String encodedName = Base64.getUrlEncoder().withoutPadding()
                            .encodeToString(plot.name().getBytes(StandardCharsets.UTF_8));
                    String ownerName;
                    // Admin-owned plots get a fixed label; other owners are named from the online
                    // player list, then the profile cache, then "Unknown Player".
                    if (plot.owner().equals(EconomyData.ADMIN_OWNER)) {
                        ownerName = "Server / Admin";
                    } else {
                        ServerPlayer online = running.getPlayerList().getPlayer(plot.owner());
                        ownerName = online != null ? online.getGameProfile().getName() : running.getProfileCache()
                                .get(plot.owner()).map(com.mojang.authlib.GameProfile::getName).orElse("Unknown Player");
                    }
                    String encodedOwner = Base64.getUrlEncoder().withoutPadding()
                            .encodeToString(ownerName.getBytes(StandardCharsets.UTF_8));
                    // Row format owner|sub|minX|minZ|maxX|maxZ|name|owner name, with both names
                    // Base64-encoded, which ClaimMapClient reads as its 8-field form.
                    rows.add(plot.owner() + "|" + (plot.subdivision() ? "1" : "0") + "|"
                            + plot.minX() + "|" + plot.minZ() + "|" + plot.maxX() + "|" + plot.maxZ()
                            + "|" + encodedName + "|" + encodedOwner);
                }
                PacketDistributor.sendToPlayer(player, new Chunk(entry.getKey(), revision, chunk, total, rows.toString()));
            }
        }
        // Marked as delivered only after every slice of every dimension has been queued for
        // sending.
        delivered.put(player.getUUID(), revision);
    }

    /**
     * A contiguous slice of the owner/rectangle/type records for one dimension.
     * The receiver replaces that dimension after all slices arrive.
     */
    public record Chunk(String dimension, long revision, int index, int total, String records) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Chunk> TYPE = new CustomPacketPayload.Type<>(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rangeseconomy", "claim_map"));
        public static final StreamCodec<ByteBuf, Chunk> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Chunk::dimension, ByteBufCodecs.VAR_LONG, Chunk::revision,
                ByteBufCodecs.VAR_INT, Chunk::index, ByteBufCodecs.VAR_INT, Chunk::total,
                ByteBufCodecs.STRING_UTF8, Chunk::records, Chunk::new);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
