package com.zalletec.rangeseconomy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class EconomySync {
    /**
     * Payload the server sends to update the client's carried money, carrying limit and the two
     * nearby-bounds strings.
     */
    public record Money(long wallet, long limit, String bounds, String subdivisionBounds) implements CustomPacketPayload {
        public static final Type<Money> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rangeseconomy", "money"));
        /**
         * Wire order is wallet, limit, bounds, subdivisionBounds. Any change to it or to a field
         * type needs the registrar version bumped. The bounds lists grow with the player's nearby
         * plots, so they are not held to the 32767-character cap of STRING_UTF8.
         */
        public static final StreamCodec<ByteBuf, Money> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.VAR_LONG, Money::wallet, ByteBufCodecs.VAR_LONG, Money::limit, ByteBufCodecs.stringUtf8(Integer.MAX_VALUE / 3), Money::bounds, ByteBufCodecs.stringUtf8(Integer.MAX_VALUE / 3), Money::subdivisionBounds, Money::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    /** The snapshot lists every auction, so it is not held to the 32767-character cap of STRING_UTF8. */
    public record Commerce(boolean auction, String snapshot) implements CustomPacketPayload {
        public static final Type<Commerce> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rangeseconomy", "commerce"));
        public static final StreamCodec<ByteBuf, Commerce> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, Commerce::auction, ByteBufCodecs.stringUtf8(Integer.MAX_VALUE / 3), Commerce::snapshot, Commerce::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    private EconomySync() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The claim map and claim editor payloads share this version string, so a codec change in
        // any of them means bumping "1".
        PayloadRegistrar r = event.registrar("1");
        ClaimMapSync.register(r);
        ClaimEditorSync.register(r);
        // enqueueWork moves the screen change from the network thread onto the client main thread.
        // The client-only RangesEconomyClient opens the screen, so this class holds no client
        // types and still loads on a dedicated server.
        r.playToClient(Commerce.TYPE, Commerce.STREAM_CODEC, (Commerce p, IPayloadContext c) -> c.enqueueWork(() -> RangesEconomyClient.openCommerce(p)));
        r.playToClient(Money.TYPE, Money.STREAM_CODEC, (Money p, IPayloadContext c) -> c.enqueueWork(() -> {
            ClientEconomyState.wallet = p.wallet(); ClientEconomyState.limit = p.limit();
            ClientEconomyState.bounds = p.bounds(); ClientEconomyState.subdivisionBounds = p.subdivisionBounds();
        }));
    }

    /**
     * Sends the money payload and then the claim editor data, so both refresh together.
     */
    public static void sync(ServerPlayer p) {
        EconomyData d = EconomyData.get(p.serverLevel().getServer());
        PacketDistributor.sendToPlayer(p, new Money(d.wallet(p.getUUID()), MarketPrices.walletLimit(), d.nearbyBounds(p.getUUID(), p.serverLevel().dimension().location().toString(), p.blockPosition()), d.nearbySubdivisionBounds(p.getUUID(), p.serverLevel().dimension().location().toString(), p.blockPosition())));
        ClaimEditorSync.send(p);
    }

    @EventBusSubscriber(modid = "rangeseconomy")
    public static final class Ticks {
        @SubscribeEvent public static void tick(PlayerTickEvent.Post e) {
            // tickCount belongs to each player, so each player syncs about once a second at 20
            // TPS, staggered by join time.
            if (e.getEntity() instanceof ServerPlayer p && p.tickCount % 20 == 0) sync(p);
        }
    }
}
