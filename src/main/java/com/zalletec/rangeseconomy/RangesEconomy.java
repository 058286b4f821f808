/*
 * Sets up an economy and land-claim mod: it registers eight plain economy blocks, their items, a
 * creative tab, a recipe-condition codec and four config files, then wires game-bus listeners. The
 * /range and /claim command trees parse arguments and pass them to the server-wide EconomyData
 * store, which EconomyData.get looks up from the server on every call. Each command replies with
 * the message string it gets back, and commands that change claims then call EconomySync.sync for
 * the caller. The event handlers at the end cancel block, item, entity and explosion effects
 * whenever EconomyData.canAccess or canUseMod refuses the player at that position.
 */
package com.zalletec.rangeseconomy;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

@Mod(RangesEconomy.MODID)
public class RangesEconomy {
    public static final String MODID = "rangeseconomy";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Deferred registers hold only suppliers. The entries exist only after the constructor
     * attaches each register to the mod bus and the registry events fire, so a get() on any holder
     * here must not run before that.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Registers codecs for data-driven load conditions. The id "crafting_enabled" resolves to
     * EconomyCraftingCondition.CODEC, so JSON that names this condition is decoded through that
     * codec.
     */
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS = DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, MODID);

    public static final Supplier<MapCodec<EconomyCraftingCondition>> CRAFTING_ENABLED_CONDITION =
            CONDITIONS.register("crafting_enabled", () -> EconomyCraftingCondition.CODEC);


    /**
     * All eight economy blocks are plain Block instances with no behaviour of their own. The bank
     * has strength 3.0 and the rest 2.5. What they do comes from the handlers below, which compare
     * the clicked or broken BlockState against these holders with is().
     */
    public static final DeferredBlock<Block> SHIPPING_CRATE = BLOCKS.registerSimpleBlock("shipping_crate", BlockBehaviour.Properties.of().strength(2.5f));
    /**
     * Each block item shares its block's registry name, so placing the item places the block of
     * the same name.
     */
    public static final DeferredItem<BlockItem> SHIPPING_CRATE_ITEM = ITEMS.registerSimpleBlockItem("shipping_crate", SHIPPING_CRATE);
    public static final DeferredBlock<Block> MARKET = BLOCKS.registerSimpleBlock("market", BlockBehaviour.Properties.of().strength(2.5f));
    public static final DeferredItem<BlockItem> MARKET_ITEM = ITEMS.registerSimpleBlockItem("market", MARKET);
    public static final DeferredBlock<Block> SHOP_STALL = BLOCKS.registerSimpleBlock("shop_stall", BlockBehaviour.Properties.of().strength(2.5f));
    public static final DeferredItem<BlockItem> SHOP_STALL_ITEM = ITEMS.registerSimpleBlockItem("shop_stall", SHOP_STALL);

    /**
     * The auction house is handled together with the shop stall when it is broken or
     * right-clicked. It is not in openEconomyBlock's type list and not in the explosion stock
     * check, so those paths treat it like any other block.
     */
    public static final DeferredBlock<Block> AUCTION_HOUSE = BLOCKS.registerSimpleBlock("auction_house", BlockBehaviour.Properties.of().strength(2.5f));
    public static final DeferredItem<BlockItem> AUCTION_HOUSE_ITEM = ITEMS.registerSimpleBlockItem("auction_house", AUCTION_HOUSE);

    /**
     * nearBank scans for this block, and deposits and withdrawals depend on it. It has the highest
     * strength of the eight.
     */
    public static final DeferredBlock<Block> BANK = BLOCKS.registerSimpleBlock("bank", BlockBehaviour.Properties.of().strength(3.0f));
    public static final DeferredItem<BlockItem> BANK_ITEM = ITEMS.registerSimpleBlockItem("bank", BANK);
    public static final DeferredBlock<Block> ORE_MARKET = BLOCKS.registerSimpleBlock("ore_market", BlockBehaviour.Properties.of().strength(2.5f));
    public static final DeferredItem<BlockItem> ORE_MARKET_ITEM = ITEMS.registerSimpleBlockItem("ore_market", ORE_MARKET);
    public static final DeferredBlock<Block> EGG_MARKET = BLOCKS.registerSimpleBlock("egg_market", BlockBehaviour.Properties.of().strength(2.5f));
    public static final DeferredItem<BlockItem> EGG_MARKET_ITEM = ITEMS.registerSimpleBlockItem("egg_market", EGG_MARKET);
    public static final DeferredBlock<Block> BOOK_MARKET = BLOCKS.registerSimpleBlock("book_market", BlockBehaviour.Properties.of().strength(2.5f));
    public static final DeferredItem<BlockItem> BOOK_MARKET_ITEM = ITEMS.registerSimpleBlockItem("book_market", BOOK_MARKET);
    /**
     * Creative tabs have their own deferred register, which the constructor attaches to the mod
     * bus like the others.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * The title is the translation key "itemGroup.rangeseconomy". The icon is a lambda, so the
     * crate item is looked up only when the tab is first drawn, after items are registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ECONOMY_TAB = TABS.register("economy", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup." + MODID))
            .icon(() -> new ItemStack(SHIPPING_CRATE_ITEM.get()))
            .displayItems((parameters, output) -> {
                // The order of these accept calls is the order in which the eight items appear in
                // the tab.
                output.accept(SHIPPING_CRATE_ITEM.get());
                output.accept(MARKET_ITEM.get());
                output.accept(SHOP_STALL_ITEM.get());
                output.accept(AUCTION_HOUSE_ITEM.get());
                output.accept(BANK_ITEM.get());
                output.accept(ORE_MARKET_ITEM.get());
                output.accept(EGG_MARKET_ITEM.get());
                output.accept(BOOK_MARKET_ITEM.get());
            })
            .build());

    public RangesEconomy(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        CONDITIONS.register(bus);
        TABS.register(bus);
        bus.addListener(EconomySync::register);
        // The crafting config is COMMON, so it loads while the mod loads. The other three are
        // SERVER configs, which load only when a world's server starts. Values such as
        // MarketPrices.walletLimit() are therefore read only from command and event handlers that
        // run after that point.
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, CraftingConfig.SPEC, "rangeseconomy-crafting.toml");
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.SERVER, Config.SPEC, "rangeseconomy-server.toml");
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.SERVER, ShippingPrices.SPEC, "rangeseconomy-shipping.toml");
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.SERVER, MarketPrices.SPEC, "rangeseconomy-markets.toml");
        // This registration covers commands, block opening, tick forwarding and every protection
        // handler defined in this class.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(ClaimEnvironmentProtection.class);
        NeoForge.EVENT_BUS.register(AdminClaimPvp.class);
        NeoForge.EVENT_BUS.register(ShippingCrates.class);
        NeoForge.EVENT_BUS.register(EconomyUICommands.class);
        NeoForge.EVENT_BUS.register(PlayerCommerce.class); NeoForge.EVENT_BUS.register(ShopManager.class);
        NeoForge.EVENT_BUS.register(ClaimMapSync.class);
        // BlueMapClaims is put on the bus only when a mod with id "bluemap" is loaded, so its
        // listeners never run otherwise.
        if (ModList.get().isLoaded("bluemap")) NeoForge.EVENT_BUS.register(BlueMapClaims.class);
        NeoForge.EVENT_BUS.register(PlayerTrade.class);
    }

    /**
     * Forwards the post-phase of every server tick, so ShippingCrates does its timed work once per
     * tick after the world has updated.
     */
    @SubscribeEvent public void serverTick(ServerTickEvent.Post event){ ShippingCrates.serverTick(event.getServer()); }
        @SubscribeEvent
    public void serverStarted(ServerStartedEvent event){
        // Any one of the four Pam's HarvestCraft mod ids is enough to rebuild the explicit
        // shipping price catalog. The rebuild runs once per server start, after the SERVER configs
        // have loaded.
        if(ModList.get().isLoaded("pamhc2crops")||ModList.get().isLoaded("pamhc2trees")||
           ModList.get().isLoaded("pamhc2foodcore")||ModList.get().isLoaded("pamhc2foodextended")){
            PamsShippingCatalog.reload(event.getServer());
            LOGGER.info("Pam's HarvestCraft explicit shipping price catalog loaded: config/rangeseconomy-pams-shipping-prices.toml");
        }
    }
    /**
     * Sends a plain literal chat message with no formatting or translation. Every command result
     * string reaches the player this way.
     */
    private static void reply(ServerPlayer p, String msg){ p.sendSystemMessage(Component.literal(msg)); }
    /**
     * Fetches the shared EconomyData from the player's server on each call instead of caching it,
     * so commands and handlers always act on the store of the server the player is on.
     */
    private static EconomyData data(ServerPlayer p){ return EconomyData.get(p.serverLevel().getServer()); }

    /**
     * Builds the whole /range tree, including the editor subtree, and registers it once. Handlers
     * call getPlayerOrException, so a console or command block source fails with a command error.
     * The exception is adminpay, which reads only the target player. Every successful handler
     * returns 1, even when the reply reports a refusal.
     */
    @SubscribeEvent public void commands(RegisterCommandsEvent event){
        var root = Commands.literal("range");
        // Shows the bank balance. The carried wallet amount is separate and appears only in the
        // withdraw reply.
        root.then(Commands.literal("balance").executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); reply(p,"Balance: $"+data(p).balance(p.getUUID())); return 1; }));
        // LEVEL_GAMEMASTERS is operator level 2. The shipping pass that serverTick drives over
        // time runs immediately here, and its summary string goes back to the caller.
        root.then(Commands.literal("forceship").requires(src->src.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); reply(p, ShippingCrates.forceShip(p.serverLevel().getServer())); return 1; }));
        // greedyString takes the rest of the line, so admin claim names may contain spaces. The
        // claim is anchored at the caller's block position, and sync runs after the reply so the
        // caller's client gets the new claim.
        root.then(Commands.literal("adminclaim").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); reply(p, data(p).createAdminClaim(p.serverLevel(), p.blockPosition(), StringArgumentType.getString(ctx, "name"))); EconomySync.sync(p); return 1; })))
                .then(Commands.literal("pvp").then(Commands.argument("enabled", BoolArgumentType.bool())
                        .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); reply(p, data(p).adminPvpAt(p.serverLevel(), p.blockPosition(), BoolArgumentType.getBool(ctx, "enabled"))); EconomySync.sync(p); return 1; }))));
        // Claims at the caller's current block position. Cost and size rules live in
        // EconomyData.claim.
        root.then(Commands.literal("claim").executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); reply(p, data(p).claim(p.getUUID(), p.serverLevel(), p.blockPosition())); return 1; }));
        // The direction is a single word passed through unparsed, so EconomyData.extend decides
        // which words are valid.
        root.then(Commands.literal("extend").then(Commands.argument("direction", StringArgumentType.word()).executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); reply(p, data(p).extend(p.getUUID(), p.serverLevel(), StringArgumentType.getString(ctx,"direction"))); return 1; })));
        // The extents north, south, east and west are each 0 to 10000 blocks, measured from the
        // caller's block position. Brigadier rejects anything outside that range before purchase
        // is called.
        root.then(Commands.literal("purchase").then(Commands.argument("north", IntegerArgumentType.integer(0,10000))
                .then(Commands.argument("south", IntegerArgumentType.integer(0,10000))
                        .then(Commands.argument("east", IntegerArgumentType.integer(0,10000))
                                .then(Commands.argument("west", IntegerArgumentType.integer(0,10000)) .executes(ctx -> {
                                    var p=ctx.getSource().getPlayerOrException(); reply(p, data(p).purchase(p.getUUID(), p.serverLevel(), p.blockPosition(), IntegerArgumentType.getInteger(ctx,"north"), IntegerArgumentType.getInteger(ctx,"south"), IntegerArgumentType.getInteger(ctx,"east"), IntegerArgumentType.getInteger(ctx,"west"))); return 1; }))))));
        // Takes the same four extents in the same order as purchase, but sends them to
        // previewPurchase for a quote.
        root.then(Commands.literal("claimquote").then(Commands.argument("north", IntegerArgumentType.integer(0,10000))
                .then(Commands.argument("south", IntegerArgumentType.integer(0,10000))
                        .then(Commands.argument("east", IntegerArgumentType.integer(0,10000))
                                .then(Commands.argument("west", IntegerArgumentType.integer(0,10000)) .executes(ctx -> {
                                    var p=ctx.getSource().getPlayerOrException(); reply(p, data(p).previewPurchase(p.getUUID(), p.serverLevel(), p.blockPosition(), IntegerArgumentType.getInteger(ctx,"north"), IntegerArgumentType.getInteger(ctx,"south"), IntegerArgumentType.getInteger(ctx,"east"), IntegerArgumentType.getInteger(ctx,"west"))); return 1; }))))));
        // Subdivision names are single words. EconomyData receives the dimension as its id string,
        // for example "minecraft:overworld", rather than the ServerLevel.
        root.then(Commands.literal("subdivide").then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.argument("north", IntegerArgumentType.integer(0,10000))
                        .then(Commands.argument("south", IntegerArgumentType.integer(0,10000))
                                .then(Commands.argument("east", IntegerArgumentType.integer(0,10000))
                                        .then(Commands.argument("west", IntegerArgumentType.integer(0,10000)) .executes(ctx -> {
                                            var p=ctx.getSource().getPlayerOrException(); reply(p, data(p).subdivide(p.getUUID(), p.serverLevel().dimension().location().toString(), p.blockPosition(), StringArgumentType.getString(ctx,"name"), IntegerArgumentType.getInteger(ctx,"north"), IntegerArgumentType.getInteger(ctx,"south"), IntegerArgumentType.getInteger(ctx,"east"), IntegerArgumentType.getInteger(ctx,"west"))); return 1; })))))));
        // Both commands find the subdivision by the caller's block position, so the player must
        // stand inside the one they mean.
        root.then(Commands.literal("subdivisions").executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); reply(p,data(p).subdivisionInfo(p.getUUID(),p.serverLevel().dimension().location().toString(),p.blockPosition())); return 1; }));
        root.then(Commands.literal("deletesubdivision").executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); reply(p,data(p).deleteSubdivision(p.getUUID(),p.serverLevel().dimension().location().toString(),p.blockPosition())); return 1; }));
        // PERMISSION_MASK is 2^22 − 1, so any combination of the lowest 22 flag bits is accepted and
        // higher bits are rejected.
        root.then(Commands.literal("subpermission") .then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("flags", IntegerArgumentType.integer(0,EconomyData.PERMISSION_MASK)) .executes(ctx -> {
                    // EntityArgument.player resolves to one online player. An offline or ambiguous
                    // name makes the command fail before the handler runs.
                    var p=ctx.getSource().getPlayerOrException(); var other=EntityArgument.getPlayer(ctx,"player");
                    reply(p, data(p).subdivisionPermission(p.getUUID(),p.serverLevel().dimension().location().toString(),p.blockPosition(),other.getUUID(),IntegerArgumentType.getInteger(ctx,"flags")));
                    return 1; }))));
        // The claim is found by the caller's position, the same way as deletesubdivision.
        root.then(Commands.literal("deleteclaim").executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); reply(p,data(p).deleteClaim(p.getUUID(),p.serverLevel().dimension().location().toString(),p.blockPosition())); return 1; }));
        // Treats an empty result from nearbyBounds as "none nearby". Otherwise the result is
        // concatenated into the reply with its own string form.
        root.then(Commands.literal("claimbounds").executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); var bounds = data(p).nearbyBounds(p.getUUID(), p.serverLevel().dimension().location().toString(), p.blockPosition()); reply(p, "Claim bounds: " + (bounds.isEmpty() ? "none nearby" : bounds)); return 1; }));
        root.then(Commands.literal("claims").executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); reply(p, data(p).describe(p.getUUID())); return 1; }));
        // Grants a per-player flag mask in the claim at the caller's position. The mask range is
        // the same as for subpermission.
        root.then(Commands.literal("permissions").then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("flags", IntegerArgumentType.integer(0, EconomyData.PERMISSION_MASK))
                .executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); var o=EntityArgument.getPlayer(ctx,"player"); reply(p, data(p).setClaimPermissions(p.getUUID(), p.serverLevel().dimension().location().toString(), p.blockPosition(), o.getUUID(), IntegerArgumentType.getInteger(ctx,"flags"))); return 1; }))));
        // No position is passed, so trust and untrust act on the caller's standing relationship
        // with the other player rather than on one claim.
        root.then(Commands.literal("trust").then(Commands.argument("player", EntityArgument.player()).executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); var o=EntityArgument.getPlayer(ctx,"player"); reply(p,data(p).trust(p.getUUID(),o.getUUID())); return 1; })));
        root.then(Commands.literal("untrust").then(Commands.argument("player", EntityArgument.player()).executes(ctx -> { var p=ctx.getSource().getPlayerOrException(); var o=EntityArgument.getPlayer(ctx,"player"); reply(p,data(p).untrust(p.getUUID(),o.getUUID())); return 1; })));
        // Only operators can create the physical test claim, at their own position.
        root.then(Commands.literal("create").then(Commands.literal("testclaim").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); reply(p, data(p).createPhysicalTestClaim(p.getUUID(), p.serverLevel(), p.blockPosition())); return 1; })));
        // Operators gate only allow, deny and remove. Report and status are open to anyone. After
        // the claim and subdivision flag commands apply their mask, they send a second reply with
        // the visitor report, so the effect can be checked at once.
        root.then(Commands.literal("testclaim")
                .then(Commands.literal("report").executes(ctx -> { var player = ctx.getSource().getPlayerOrException(); reply(player, data(player).testVisitorReport(player.serverLevel(), player.blockPosition())); return 1; }))
                .then(Commands.literal("claim").then(Commands.argument("flags", IntegerArgumentType.integer(0, EconomyData.PERMISSION_MASK)).executes(ctx -> { var player = ctx.getSource().getPlayerOrException(); reply(player, data(player).testVisitorPermissions(player.getUUID(), player.serverLevel(), player.blockPosition(), IntegerArgumentType.getInteger(ctx, "flags"))); reply(player, data(player).testVisitorReport(player.serverLevel(), player.blockPosition())); return 1; })))
                .then(Commands.literal("subdivision").then(Commands.argument("flags", IntegerArgumentType.integer(0, EconomyData.PERMISSION_MASK)).executes(ctx -> { var player = ctx.getSource().getPlayerOrException(); reply(player, data(player).testSubdivisionVisitorPermissions(player.getUUID(), player.serverLevel(), player.blockPosition(), IntegerArgumentType.getInteger(ctx, "flags"))); reply(player, data(player).testVisitorReport(player.serverLevel(), player.blockPosition())); return 1; })))
                .then(Commands.literal("status").executes(ctx -> { var player = ctx.getSource().getPlayerOrException(); reply(player, data(player).physicalTestClaimStatus(player.getUUID(), player.serverLevel(), player.blockPosition())); return 1; }))
                .then(Commands.literal("allow").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.argument("permission", StringArgumentType.word()).executes(ctx -> { var player = ctx.getSource().getPlayerOrException(); reply(player, data(player).setPhysicalTestClaimPermission(player.getUUID(), player.serverLevel(), player.blockPosition(), StringArgumentType.getString(ctx, "permission"), true)); return 1; })))
                .then(Commands.literal("deny").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.argument("permission", StringArgumentType.word()).executes(ctx -> { var player = ctx.getSource().getPlayerOrException(); reply(player, data(player).setPhysicalTestClaimPermission(player.getUUID(), player.serverLevel(), player.blockPosition(), StringArgumentType.getString(ctx, "permission"), false)); return 1; })))
                .then(Commands.literal("remove").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(ctx -> { var player = ctx.getSource().getPlayerOrException(); reply(player, data(player).removePhysicalTestClaim(player.getUUID(), player.serverLevel(), player.blockPosition())); return 1; })));
        // Sends two replies: a global audit of all claims, then an audit of the visitor rules at
        // the caller's position.
        root.then(Commands.literal("claimaudit").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(ctx -> {
            var player = ctx.getSource().getPlayerOrException(); reply(player, data(player).auditClaims()); reply(player, data(player).auditVisitorAt(player.serverLevel(), player.blockPosition())); return 1; }));
        // The amount must be at least 1. The credit and the confirmation both go to the target
        // player, not the sender. Because the sender is never resolved as a player, the console
        // can run this.
        root.then(Commands.literal("adminpay").requires(s->s.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(ctx->{
            var p=EntityArgument.getPlayer(ctx,"player"); int a=IntegerArgumentType.getInteger(ctx,"amount"); data(p).credit(p.getUUID(),a); reply(p,"Received $"+a); return 1;}))));
        // Refuses unless a bank block is within nearBank's box. EconomyData.withdraw gets
        // MarketPrices.walletLimit() and returns false for either a short balance or the carried
        // limit, so one message covers both causes.
        root.then(Commands.literal("withdraw").then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(ctx->{ var p=ctx.getSource().getPlayerOrException(); int a=IntegerArgumentType.getInteger(ctx,"amount"); if(!nearBank(p)){reply(p,"Stand near a Bank Block to withdraw.");} else if(!data(p).withdraw(p.getUUID(),a,MarketPrices.walletLimit())){reply(p,"Insufficient bank funds or carried-money limit (configured limit). ");} else {reply(p,"Withdrew $"+a+". Carried: $"+ data(p).wallet(p.getUUID()));} return 1;})));
        // Needs the same bank proximity as withdraw. On success the reply shows the new bank
        // balance rather than the wallet.
        root.then(Commands.literal("deposit").then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(ctx->{ var p=ctx.getSource().getPlayerOrException(); int a=IntegerArgumentType.getInteger(ctx,"amount"); if(!nearBank(p)){reply(p,"Stand near a Bank Block to deposit.");} else if(!data(p).deposit(p.getUUID(),a)){reply(p,"Not enough carried money.");} else {reply(p,"Deposited $"+a+". Bank: $"+data(p).balance(p.getUUID()));} return 1;})));
        // Brigadier builds the node tree from the builder when it is registered, so the editor
        // subtree must be attached to root before the next line. Children added afterwards would
        // not appear.
        registerClaimEditorCommands(root);
        event.getDispatcher().register(root);

        // A second root, /claim admin, mirrors /range adminclaim create and pvp with identical
        // handlers, so both spellings reach the same EconomyData calls.
        event.getDispatcher().register(Commands.literal("claim")
                .then(Commands.literal("admin").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); reply(p, data(p).createAdminClaim(p.serverLevel(), p.blockPosition(), StringArgumentType.getString(ctx, "name"))); EconomySync.sync(p); return 1; })))
                        .then(Commands.literal("pvp").then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); reply(p, data(p).adminPvpAt(p.serverLevel(), p.blockPosition(), BoolArgumentType.getBool(ctx, "enabled"))); EconomySync.sync(p); return 1; })))));
    }
    /**
     * Returns true only for a server player whom EconomyData.canBuild refuses at pos. Any other
     * player is never forbidden.
     */
    private boolean forbidden(LevelAccessor level,BlockPos pos,Player player){ if(player instanceof ServerPlayer p){ return !data(p).canBuild(p.getUUID(), p.serverLevel(), pos); } return false; }
    /**
     * Reacts only to the main-hand pass, so the off-hand pass of the same click cannot open a
     * second menu. A matching block cancels the event with SUCCESS, which stops the vanilla
     * interaction. The crate opens its own inventory, while the market blocks open EconomyMenus
     * with a type label, for example MARKET becomes "Building". Cancelling also means
     * protectInteractions skips the event if it runs after this handler.
     */
    @SubscribeEvent public void openEconomyBlock(PlayerInteractEvent.RightClickBlock e){ if(!(e.getEntity() instanceof ServerPlayer p) || e.getHand()!=InteractionHand.MAIN_HAND) return; BlockState s=p.level().getBlockState(e.getPos()); String type=null; if(s.is(BANK.get())) type="Bank"; else if(s.is(SHIPPING_CRATE.get())) type="Shipping Crate"; else if(s.is(MARKET.get())) type="Building"; else if(s.is(ORE_MARKET.get())) type="Ore"; else if(s.is(EGG_MARKET.get())) type="Spawn Egg"; else if(s.is(BOOK_MARKET.get())) type="Enchanted Book"; if(type==null) return; e.setCanceled(true); e.setCancellationResult(InteractionResult.SUCCESS); if(type.equals("Shipping Crate")) ShippingCrates.open(p,e.getPos()); else EconomyMenus.open(p,type,e.getPos()); }
        // Editor commands pass names as URL-safe Base64; malformed input falls back to a default name.
        private static String decodeEditorName(String encoded) {
        // Base64.getUrlDecoder accepts input without '=' padding. That matters because word()
        // arguments cannot contain '=', while the other URL-safe Base64 characters are all allowed
        // in a word.
        try { return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException ignored) { return "Claim"; }
    }
    /**
     * Every editor coordinate is limited to ±30,000,000. Values outside that range fail parsing
     * before any handler runs.
     */
    private static IntegerArgumentType coord() {
        return IntegerArgumentType.integer(-30_000_000, 30_000_000);
    }
    /**
     * Builds /range editor. Each subcommand is a chain of arguments whose last node holds the
     * handler. Commands that act on existing claims or subdivisions identify them by their exact
     * rectangle, resolve the owning UUID with editorOwner, pass that owner to the EconomyData
     * edit, then sync the caller. Each chain must be finished before it is attached to its parent.
     */
    private static void registerClaimEditorCommands(LiteralArgumentBuilder<CommandSourceStack> root) {
        var editor = Commands.literal("editor");

        var claimCreate = Commands.literal("claimcreate");
        var ccName = Commands.argument("name", StringArgumentType.word());
        var ccMinX = Commands.argument("minX", coord());
        var ccMinZ = Commands.argument("minZ", coord());
        var ccMaxX = Commands.argument("maxX", coord());
        // Creating a top-level claim uses the caller's own UUID as owner directly, with no
        // editorOwner lookup. The name is decoded from Base64 before use.
        var ccMaxZ = Commands.argument("maxZ", coord())
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); reply(p, data(p).createClaimRect(p.getUUID(), p.serverLevel(), decodeEditorName(StringArgumentType.getString(ctx, "name")), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"))); EconomySync.sync(p); return 1; });
        // This chain must be built before the next line attaches ccMinX under ccName. Reversing the two
        // lines would register "claimcreate <name> <minX>" with no further arguments.
        ccMinX.then(ccMinZ.then(ccMaxX.then(ccMaxZ)));
        claimCreate.then(ccName.then(ccMinX));
        editor.then(claimCreate);

        // Argument order is oldMinX oldMinZ oldMaxX oldMaxZ minX minZ maxX maxZ. The old rectangle
        // selects the claim and the new one replaces its bounds.
        var claimResize = Commands.literal("claimresize");
        var crOldMinX = Commands.argument("oldMinX", coord());
        var crOldMinZ = Commands.argument("oldMinZ", coord());
        var crOldMaxX = Commands.argument("oldMaxX", coord());
        var crOldMaxZ = Commands.argument("oldMaxZ", coord());
        var crMinX = Commands.argument("minX", coord());
        var crMinZ = Commands.argument("minZ", coord());
        var crMaxX = Commands.argument("maxX", coord());
        // Passing false to editorOwner resolves the owner of a top-level claim rather than a
        // subdivision. Unlike rename and delete, the resize receives the ServerLevel, not the
        // dimension id string.
        var crMaxZ = Commands.argument("maxZ", coord())
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); UUID owner = data(p).editorOwner(p, false, IntegerArgumentType.getInteger(ctx, "oldMinX"), IntegerArgumentType.getInteger(ctx, "oldMinZ"), IntegerArgumentType.getInteger(ctx, "oldMaxX"), IntegerArgumentType.getInteger(ctx, "oldMaxZ")); reply(p, data(p).resizeClaimRect(owner, p.serverLevel(), IntegerArgumentType.getInteger(ctx, "oldMinX"), IntegerArgumentType.getInteger(ctx, "oldMinZ"), IntegerArgumentType.getInteger(ctx, "oldMaxX"), IntegerArgumentType.getInteger(ctx, "oldMaxZ"), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"))); EconomySync.sync(p); return 1; });
        // As with claimcreate, the tail chain for the new bounds is completed first and then hung
        // under oldMaxZ on the next line.
        crMinX.then(crMinZ.then(crMaxX.then(crMaxZ)));
        crOldMinX.then(crOldMinZ.then(crOldMaxX.then(crOldMaxZ.then(crMinX))));
        claimResize.then(crOldMinX);
        editor.then(claimResize);

        // The name comes after the four bounds here, so the handler sits on the name node instead
        // of on maxZ.
        var claimRename = Commands.literal("claimrename");
        var rnMinX = Commands.argument("minX", coord());
        var rnMinZ = Commands.argument("minZ", coord());
        var rnMaxX = Commands.argument("maxX", coord());
        var rnMaxZ = Commands.argument("maxZ", coord());
        var rnName = Commands.argument("name", StringArgumentType.word())
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); UUID owner = data(p).editorOwner(p, false, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).renameClaimRect(owner, p.serverLevel().dimension().location().toString(), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"), decodeEditorName(StringArgumentType.getString(ctx, "name")))); EconomySync.sync(p); return 1; });
        rnMinX.then(rnMinZ.then(rnMaxX.then(rnMaxZ.then(rnName))));
        claimRename.then(rnMinX);
        editor.then(claimRename);

        // Deletion is keyed only by the exact rectangle and the owner resolved from it.
        var claimDelete = Commands.literal("claimdelete");
        var cdMinX = Commands.argument("minX", coord());
        var cdMinZ = Commands.argument("minZ", coord());
        var cdMaxX = Commands.argument("maxX", coord());
        var cdMaxZ = Commands.argument("maxZ", coord())
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); UUID owner = data(p).editorOwner(p, false, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).deleteClaimRect(owner, p.serverLevel().dimension().location().toString(), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"))); EconomySync.sync(p); return 1; });
        cdMinX.then(cdMinZ.then(cdMaxX.then(cdMaxZ)));
        claimDelete.then(cdMinX);
        editor.then(claimDelete);

        // editorCreationOwner is used instead of editorOwner because the subdivision does not
        // exist yet. The owner is derived from the rectangle it will occupy.
        var subCreate = Commands.literal("subcreate");
        var scName = Commands.argument("name", StringArgumentType.word());
        var scMinX = Commands.argument("minX", coord());
        var scMinZ = Commands.argument("minZ", coord());
        var scMaxX = Commands.argument("maxX", coord());
        var scMaxZ = Commands.argument("maxZ", coord())
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); UUID owner = data(p).editorCreationOwner(p, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).createSubdivisionRect(owner, p.serverLevel().dimension().location().toString(), decodeEditorName(StringArgumentType.getString(ctx, "name")), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"))); EconomySync.sync(p); return 1; });
        scMinX.then(scMinZ.then(scMaxX.then(scMaxZ)));
        subCreate.then(scName.then(scMinX));
        editor.then(subCreate);
        // This command is for operators only. It uses the same owner lookup as subcreate, but
        // returns 0 with a message unless the rectangle resolves to EconomyData.ADMIN_OWNER, so it
        // can only subdivide admin claims.
        editor.then(Commands.literal("adminsubcreate").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.argument("minX", coord())
                .then(Commands.argument("minZ", coord())
                .then(Commands.argument("maxX", coord())
                .then(Commands.argument("maxZ", coord()).executes(ctx -> {
                    var p = ctx.getSource().getPlayerOrException();
                    int minX = IntegerArgumentType.getInteger(ctx, "minX"), minZ = IntegerArgumentType.getInteger(ctx, "minZ"),
                        maxX = IntegerArgumentType.getInteger(ctx, "maxX"), maxZ = IntegerArgumentType.getInteger(ctx, "maxZ");
                    UUID owner = data(p).editorCreationOwner(p, minX, minZ, maxX, maxZ);
                    if (!owner.equals(EconomyData.ADMIN_OWNER)) { reply(p, "Subdivision must be inside an admin claim."); return 0; }
                    reply(p, data(p).createSubdivisionRect(owner, p.serverLevel().dimension().location().toString(), decodeEditorName(StringArgumentType.getString(ctx, "name")), minX, minZ, maxX, maxZ));
                    EconomySync.sync(p);
                    return 1;
                })))))));

        // Mirrors claimresize, but passes true to editorOwner so the old rectangle is looked up
        // among subdivisions.
        var subResize = Commands.literal("subresize");
        var srOldMinX = Commands.argument("oldMinX", coord());
        var srOldMinZ = Commands.argument("oldMinZ", coord());
        var srOldMaxX = Commands.argument("oldMaxX", coord());
        var srOldMaxZ = Commands.argument("oldMaxZ", coord());
        var srMinX = Commands.argument("minX", coord());
        var srMinZ = Commands.argument("minZ", coord());
        var srMaxX = Commands.argument("maxX", coord());
        var srMaxZ = Commands.argument("maxZ", coord())
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); UUID owner = data(p).editorOwner(p, true, IntegerArgumentType.getInteger(ctx, "oldMinX"), IntegerArgumentType.getInteger(ctx, "oldMinZ"), IntegerArgumentType.getInteger(ctx, "oldMaxX"), IntegerArgumentType.getInteger(ctx, "oldMaxZ")); reply(p, data(p).resizeSubdivisionRect(owner, p.serverLevel().dimension().location().toString(), IntegerArgumentType.getInteger(ctx, "oldMinX"), IntegerArgumentType.getInteger(ctx, "oldMinZ"), IntegerArgumentType.getInteger(ctx, "oldMaxX"), IntegerArgumentType.getInteger(ctx, "oldMaxZ"), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"))); EconomySync.sync(p); return 1; });
        srMinX.then(srMinZ.then(srMaxX.then(srMaxZ)));
        srOldMinX.then(srOldMinZ.then(srOldMaxX.then(srOldMaxZ.then(srMinX))));
        subResize.then(srOldMinX);
        editor.then(subResize);

        // Mirrors claimrename with the subdivision lookup. The name is again the last argument and
        // is decoded from Base64.
        var subRename = Commands.literal("subrename");
        var snMinX = Commands.argument("minX", coord());
        var snMinZ = Commands.argument("minZ", coord());
        var snMaxX = Commands.argument("maxX", coord());
        var snMaxZ = Commands.argument("maxZ", coord());
        var snName = Commands.argument("name", StringArgumentType.word())
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); UUID owner = data(p).editorOwner(p, true, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).renameSubdivisionRect(owner, p.serverLevel().dimension().location().toString(), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"), decodeEditorName(StringArgumentType.getString(ctx, "name")))); EconomySync.sync(p); return 1; });
        snMinX.then(snMinZ.then(snMaxX.then(snMaxZ.then(snName))));
        subRename.then(snMinX);
        editor.then(subRename);

        // Mirrors claimdelete with the subdivision lookup.
        var subDelete = Commands.literal("subdelete");
        var sdMinX = Commands.argument("minX", coord());
        var sdMinZ = Commands.argument("minZ", coord());
        var sdMaxX = Commands.argument("maxX", coord());
        var sdMaxZ = Commands.argument("maxZ", coord())
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); UUID owner = data(p).editorOwner(p, true, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).deleteSubdivisionRect(owner, p.serverLevel().dimension().location().toString(), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"))); EconomySync.sync(p); return 1; });
        sdMinX.then(sdMinZ.then(sdMaxX.then(sdMaxZ)));
        subDelete.then(sdMinX);
        editor.then(subDelete);

        // kind selects the target only by an exact match: "sub" means a subdivision, and any other
        // word, such as "claim", means a top-level claim. The same boolean drives both the owner
        // lookup and the permission edit.
        var permission = Commands.literal("permission");
        var pmKind = Commands.argument("kind", StringArgumentType.word());
        var pmMinX = Commands.argument("minX", coord());
        var pmMinZ = Commands.argument("minZ", coord());
        var pmMaxX = Commands.argument("maxX", coord());
        var pmMaxZ = Commands.argument("maxZ", coord());
        var pmPlayer = Commands.argument("player", EntityArgument.player());
        var pmFlags = Commands.argument("flags", IntegerArgumentType.integer(0, EconomyData.PERMISSION_MASK))
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); var target = EntityArgument.getPlayer(ctx, "player"); boolean sub = StringArgumentType.getString(ctx, "kind").equals("sub"); UUID owner = data(p).editorOwner(p, sub, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).setPlotPermissions(owner, p.serverLevel().dimension().location().toString(), sub, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"), target.getUUID(), IntegerArgumentType.getInteger(ctx, "flags"))); EconomySync.sync(p); return 1; });
        pmKind.then(pmMinX.then(pmMinZ.then(pmMaxX.then(pmMaxZ.then(pmPlayer.then(pmFlags))))));
        permission.then(pmKind);
        editor.then(permission);


        // Has no player argument, so the flag mask is set once for everyone on that claim or
        // subdivision.
        var globalPermission = Commands.literal("globalpermission");
        var gpKind = Commands.argument("kind", StringArgumentType.word());
        var gpMinX = Commands.argument("minX", coord());
        var gpMinZ = Commands.argument("minZ", coord());
        var gpMaxX = Commands.argument("maxX", coord());
        var gpMaxZ = Commands.argument("maxZ", coord());
        var gpFlags = Commands.argument("flags", IntegerArgumentType.integer(0, EconomyData.PERMISSION_MASK))
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); boolean sub = StringArgumentType.getString(ctx, "kind").equals("sub"); UUID owner = data(p).editorOwner(p, sub, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).setPlotGlobalPermissions(owner, p.serverLevel().dimension().location().toString(), sub, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"), IntegerArgumentType.getInteger(ctx, "flags"))); EconomySync.sync(p); return 1; });
        globalPermission.then(gpKind.then(gpMinX.then(gpMinZ.then(gpMaxX.then(gpMaxZ.then(gpFlags))))));
        editor.then(globalPermission);

        // Same argument shape as permission, but the flags go to setPlotPermissionOverride for the
        // named player.
        var permissionOverride = Commands.literal("permissionoverride");
        var poKind = Commands.argument("kind", StringArgumentType.word());
        var poMinX = Commands.argument("minX", coord());
        var poMinZ = Commands.argument("minZ", coord());
        var poMaxX = Commands.argument("maxX", coord());
        var poMaxZ = Commands.argument("maxZ", coord());
        var poPlayer = Commands.argument("player", EntityArgument.player());
        var poFlags = Commands.argument("flags", IntegerArgumentType.integer(0, EconomyData.PERMISSION_MASK))
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); var target = EntityArgument.getPlayer(ctx, "player"); boolean sub = StringArgumentType.getString(ctx, "kind").equals("sub"); UUID owner = data(p).editorOwner(p, sub, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).setPlotPermissionOverride(owner, p.serverLevel().dimension().location().toString(), sub, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"), target.getUUID(), IntegerArgumentType.getInteger(ctx, "flags"))); EconomySync.sync(p); return 1; });
        poKind.then(poMinX.then(poMinZ.then(poMaxX.then(poMaxZ.then(poPlayer.then(poFlags))))));
        permissionOverride.then(poKind);
        editor.then(permissionOverride);

        // Ends at the player argument, so the handler sits on pmPlayer's counterpart and removes
        // that player's override.
        var permissionRemove = Commands.literal("permissionremove");
        var prKind = Commands.argument("kind", StringArgumentType.word());
        var prMinX = Commands.argument("minX", coord());
        var prMinZ = Commands.argument("minZ", coord());
        var prMaxX = Commands.argument("maxX", coord());
        var prMaxZ = Commands.argument("maxZ", coord());
        var prPlayer = Commands.argument("player", EntityArgument.player())
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); var target = EntityArgument.getPlayer(ctx, "player"); boolean sub = StringArgumentType.getString(ctx, "kind").equals("sub"); UUID owner = data(p).editorOwner(p, sub, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).removePlotPermissionOverride(owner, p.serverLevel().dimension().location().toString(), sub, IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"), target.getUUID())); EconomySync.sync(p); return 1; });
        prKind.then(prMinX.then(prMinZ.then(prMaxX.then(prMaxZ.then(prPlayer)))));
        permissionRemove.then(prKind);
        editor.then(permissionRemove);

        // target is either the literal "everyone", which becomes a null UUID, or a hyphenated UUID
        // string, which word() accepts. Any other text returns 0 with "Invalid target UUID."
        // before ownership is resolved. value is limited to 0, 1 or 2.
        var modPermission = Commands.literal("modpermission");
        var mpKind = Commands.argument("kind", StringArgumentType.word());
        var mpMinX = Commands.argument("minX", coord());
        var mpMinZ = Commands.argument("minZ", coord());
        var mpMaxX = Commands.argument("maxX", coord());
        var mpMaxZ = Commands.argument("maxZ", coord());
        var mpTarget = Commands.argument("target", StringArgumentType.word());
        var mpMod = Commands.argument("mod", StringArgumentType.word());
        var mpValue = Commands.argument("value", IntegerArgumentType.integer(0, 2))
                .executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); String raw = StringArgumentType.getString(ctx, "target"); UUID target = null; if (!raw.equals("everyone")) { try { target = UUID.fromString(raw); } catch (IllegalArgumentException e) { reply(p,"Invalid target UUID."); return 0; } } String modId = StringArgumentType.getString(ctx, "mod"); UUID owner = data(p).editorOwner(p, StringArgumentType.getString(ctx, "kind").equals("sub"), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ")); reply(p, data(p).setPlotModPermission(owner, p.serverLevel().dimension().location().toString(), StringArgumentType.getString(ctx, "kind").equals("sub"), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"), target, modId, IntegerArgumentType.getInteger(ctx, "value"))); EconomySync.sync(p); return 1; });
        mpKind.then(mpMinX.then(mpMinZ.then(mpMaxX.then(mpMaxZ.then(mpTarget.then(mpMod.then(mpValue)))))));
        modPermission.then(mpKind);
        editor.then(modPermission);

        // This command is for operators only and skips owner resolution. It toggles PvP for the
        // claim with these exact bounds in the caller's dimension.
        editor.then(Commands.literal("claimpvp").requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("minX", coord())
                .then(Commands.argument("minZ", coord())
                .then(Commands.argument("maxX", coord())
                .then(Commands.argument("maxZ", coord())
                .then(Commands.argument("enabled", BoolArgumentType.bool()).executes(ctx -> {
                    var p = ctx.getSource().getPlayerOrException();
                    reply(p, data(p).adminPvp(p.serverLevel().dimension().location().toString(), IntegerArgumentType.getInteger(ctx, "minX"), IntegerArgumentType.getInteger(ctx, "minZ"), IntegerArgumentType.getInteger(ctx, "maxX"), IntegerArgumentType.getInteger(ctx, "maxZ"), BoolArgumentType.getBool(ctx, "enabled")));
                    EconomySync.sync(p);
                    return 1;
                })))))));

        // The editor node is attached last, after every subcommand has been added to it.
        root.then(editor);
    }
    /**
     * Scans the inclusive box 4 blocks out horizontally and 3 vertically, which is 9×7×9 = 567
     * positions. A player standing at y=64 is checked from y=61 to y=67. The scan stops at the
     * first bank found.
     */
    private static boolean nearBank(ServerPlayer p){ var c=p.blockPosition(); for(BlockPos pos: BlockPos.betweenClosed(c.offset(-4,-3,-4), c.offset(4,3,4))) if(p.level().getBlockState(pos).is(BANK.get())) return true; return false; }
    /**
     * BreakEvent fires while the block is still in place, so the state reads used here see the
     * block being broken. Order matters: a crate with contents, then a stocked or protected shop
     * or auction block, each cancel and return. The claim check is next, using the break flag for
     * that state plus the mod rule. Removal callbacks for the stall and crate run only if nothing
     * cancelled the event.
     */
    @SubscribeEvent public void breakBlock(BlockEvent.BreakEvent e){ if(e.getPlayer() instanceof ServerPlayer crateBreaker && crateBreaker.level().getBlockState(e.getPos()).is(SHIPPING_CRATE.get()) && !ShippingCrates.mayRemoveBlock(crateBreaker,e.getPos())){ e.setCanceled(true); crateBreaker.displayClientMessage(Component.literal("Remove shipping crate contents before breaking it."),true); return; } if (e.getPlayer() instanceof ServerPlayer shopBreaker&&((shopBreaker.level().getBlockState(e.getPos()).is(SHOP_STALL.get())||shopBreaker.level().getBlockState(e.getPos()).is(AUCTION_HOUSE.get()))&&!PlayerCommerce.mayRemoveBlock(shopBreaker,e.getPos()))) { e.setCanceled(true);shopBreaker.displayClientMessage(Component.literal("Shop or auction block cannot be removed while protected or stocked."),true);return; } if (e.getPlayer() instanceof ServerPlayer sp && (!data(sp).canAccess(sp.getUUID(), sp.serverLevel(), e.getPos(), ClaimActionRules.breaking(sp.level().getBlockState(e.getPos()))) || !data(sp).canUseMod(sp.getUUID(), sp.serverLevel(), e.getPos(), ClaimModLookup.block(sp.level().getBlockState(e.getPos()))))) { e.setCanceled(true); e.getPlayer().displayClientMessage(Component.literal("This land is claimed."), true); } if (!e.isCanceled() && e.getPlayer() instanceof ServerPlayer shopRemover && shopRemover.level().getBlockState(e.getPos()).is(SHOP_STALL.get())) PlayerCommerce.onRemovedBlock(shopRemover, e.getPos()); if (!e.isCanceled() && e.getPlayer() instanceof ServerPlayer crateRemover && crateRemover.level().getBlockState(e.getPos()).is(SHIPPING_CRATE.get())) ShippingCrates.removed(crateRemover,e.getPos()); }

    /**
     * Checks run in this order. First, a disabled mod on the block or the held item refuses the
     * action. Next, when sneaking or when the block has no interaction flag (0), the click counts
     * as use of the held item. A block item is then checked with its placement flag, and a spawn
     * egg or bucket with BUILD, both at the face-adjacent position. Shop stalls and auction houses
     * then return early so visitors can use them. Finally, any other block's interaction flag is
     * checked at the clicked position.
     */
    @SubscribeEvent public void protectInteractions(PlayerInteractEvent.RightClickBlock e){ if (!(e.getEntity() instanceof ServerPlayer p) || e.isCanceled()) return; BlockState state = p.level().getBlockState(e.getPos()); ItemStack held = p.getItemInHand(e.getHand()); EconomyData access = data(p); boolean publicShop = state.is(SHOP_STALL.get()) || state.is(AUCTION_HOUSE.get()); int flag = ClaimActionRules.interaction(p.level(), e.getPos(), state); if (!access.canUseMod(p.getUUID(), p.serverLevel(), e.getPos(), ClaimModLookup.block(state)) || (!held.isEmpty() && !access.canUseMod(p.getUUID(), p.serverLevel(), e.getPos(), ClaimModLookup.item(held)))) { denyBlockInteraction(e, p, "This mod is disabled for visitors on this claim."); return; } boolean usingHeldItem = p.isSecondaryUseActive() || flag == 0; if (usingHeldItem && held.getItem() instanceof BlockItem blockItem) { int placeFlag = ClaimActionRules.placement(blockItem.getBlock().defaultBlockState()); BlockPos target = e.getPos().relative(e.getFace()); if (!access.canAccess(p.getUUID(), p.serverLevel(), target, placeFlag)) { denyBlockInteraction(e, p, "You cannot place that here."); return; } } else if (usingHeldItem && (held.getItem() instanceof SpawnEggItem || held.getItem() instanceof BucketItem)) { BlockPos target = e.getPos().relative(e.getFace()); if (!access.canAccess(p.getUUID(), p.serverLevel(), target, ClaimPermission.BUILD)) { denyBlockInteraction(e, p, "You cannot use that item here."); return; } } if (publicShop) return; if (flag != 0 && !p.isSecondaryUseActive()) { if (!access.canAccess(p.getUUID(), p.serverLevel(), e.getPos(), flag)) denyBlockInteraction(e, p, "This claim does not allow that action."); } }
    /**
     * Cancels with FAIL so neither the block nor the item acts, and shows the message on the
     * action bar.
     */
    private static void denyBlockInteraction(PlayerInteractEvent.RightClickBlock e, ServerPlayer p, String message) { e.setCanceled(true); e.setCancellationResult(InteractionResult.FAIL); p.displayClientMessage(Component.literal(message), true); }
    /**
     * Covers buckets and spawn eggs the same way as protectInteractions. It skips non-sneaking
     * clicks on interactive blocks, since those go to the block. Otherwise it demands BUILD at
     * both the clicked block and the adjacent one, so a liquid cannot be taken from or placed
     * against protected land.
     */
    @SubscribeEvent public void useBucket(PlayerInteractEvent.RightClickBlock e){ if (!(e.getEntity() instanceof ServerPlayer p)) return; ItemStack held = p.getItemInHand(e.getHand()); if (!(held.getItem() instanceof BucketItem) && !(held.getItem() instanceof SpawnEggItem)) return; if (!p.isSecondaryUseActive() && ClaimActionRules.interaction(p.level(), e.getPos(), p.level().getBlockState(e.getPos())) != 0) return; BlockPos target=e.getPos().relative(e.getFace()); if (!data(p).canAccess(p.getUUID(),p.serverLevel(),e.getPos(), ClaimPermission.BUILD) || !data(p).canAccess(p.getUUID(),p.serverLevel(),target,ClaimPermission.BUILD)) { e.setCanceled(true); e.setCancellationResult(InteractionResult.FAIL); p.displayClientMessage(Component.literal("This claim does not allow bucket use."),true); } }
    @SubscribeEvent
    public void protectClaimEntities(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var target = event.getTarget();
        if (!(target instanceof HangingEntity || target instanceof ArmorStand || target instanceof Animal || target instanceof Boat || target instanceof AbstractMinecart)) return;
        if (!data(player).canAccess(player.getUUID(), player.serverLevel(), target.blockPosition(), ClaimPermission.BREAK)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal("You cannot damage protected entities in this claim."), true);
        }
    }


    @SubscribeEvent
    public void closeDisabledVillagerTrade(PlayerTickEvent.Post event) {
        if (!Config.DISABLE_VILLAGER_TRADING.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof MerchantMenu)) return;
        player.closeContainer();
        player.displayClientMessage(Component.literal("Villager trading is disabled on this server."), true);
    }

    @SubscribeEvent
    
    public void disableVillagerTrading(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof AbstractVillager)) return;
    }

    @SubscribeEvent
    public void disableVillagerTradingSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getTarget() instanceof AbstractVillager)) return;
    }

    @SubscribeEvent
    public void protectClaimEntityInteractions(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var target = event.getTarget();
        if (!(target instanceof HangingEntity || target instanceof ArmorStand || target instanceof Animal)) return;
        int flag = target instanceof Animal ? ClaimPermission.ANIMALS : ClaimPermission.CONTAINERS;
        if (!data(player).canAccess(player.getUUID(), player.serverLevel(), target.blockPosition(), flag)
                || !data(player).canUseMod(player.getUUID(), player.serverLevel(), target.blockPosition(), ClaimModLookup.entity(target))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            player.displayClientMessage(Component.literal("You cannot interact with protected decorations."), true);
        }
    }

    @SubscribeEvent
    public void protectClaimFromExplosions(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        EconomyData claims = EconomyData.get(level.getServer());
        // && binds tighter than ||, so this reads: claimed, or (crate and stocked), or (shop stall
        // and stocked).
        event.getAffectedBlocks().removeIf(pos -> claims.isProtected(level, pos) || level.getBlockState(pos).is(SHIPPING_CRATE.get()) && ShippingCrates.containsStock(level, pos) || level.getBlockState(pos).is(SHOP_STALL.get()) && PlayerCommerce.containsStock(level, pos));
        event.getAffectedEntities().removeIf(entity -> claims.isProtected(level, entity.blockPosition())
                && (entity instanceof HangingEntity || entity instanceof ArmorStand || entity instanceof Animal));
    }


/**
 * A bucket used in the air is checked against BUILD at the player's own position rather than a
 * target block, and is refused without a message.
 */
@SubscribeEvent public void protectItemUse(PlayerInteractEvent.RightClickItem e){ if (!(e.getEntity() instanceof ServerPlayer p)) return; ItemStack item=p.getItemInHand(e.getHand()); if (item.getItem() instanceof BucketItem && !data(p).canAccess(p.getUUID(),p.serverLevel(),p.blockPosition(), ClaimPermission.BUILD)) { e.setCanceled(true); e.setCancellationResult(InteractionResult.FAIL); } }
    /**
     * Each replaced position is checked with the placement flag and mod rule of the state now at
     * that position. The first refusal cancels the whole multi-block placement.
     */
    @SubscribeEvent public void placeMultipleBlocks(BlockEvent.EntityMultiPlaceEvent e){ if (!(e.getEntity() instanceof ServerPlayer p)) return; for (var snapshot : e.getReplacedBlockSnapshots()) if (!data(p).canAccess(p.getUUID(),p.serverLevel(),snapshot.getPos(), ClaimActionRules.placement(p.level().getBlockState(snapshot.getPos()))) || !data(p).canUseMod(p.getUUID(),p.serverLevel(),snapshot.getPos(), ClaimModLookup.block(p.level().getBlockState(snapshot.getPos())))) { e.setCanceled(true); p.displayClientMessage(Component.literal("This land is claimed."),true); return; } }
    /**
     * Single placements get the same placement-flag and mod checks, using the state now at the
     * event position.
     */
    @SubscribeEvent public void placeBlock(BlockEvent.EntityPlaceEvent e){ if (!(e.getEntity() instanceof ServerPlayer p)) return; if (!data(p).canAccess(p.getUUID(),p.serverLevel(),e.getPos(), ClaimActionRules.placement(p.level().getBlockState(e.getPos()))) || !data(p).canUseMod(p.getUUID(),p.serverLevel(),e.getPos(), ClaimModLookup.block(p.level().getBlockState(e.getPos())))) { e.setCanceled(true); p.displayClientMessage(Component.literal("This land is claimed."),true); } }
    /**
     * PICKUP must be allowed both where the item entity lies and where the player stands.
     * TriState.FALSE blocks the pickup without removing the item.
     */
    @SubscribeEvent public void protectItemPickup(ItemEntityPickupEvent.Pre e){ if (!(e.getPlayer() instanceof ServerPlayer p)) return; if(!data(p).canAccess(p.getUUID(),p.serverLevel(),e.getItemEntity().blockPosition(),ClaimPermission.PICKUP)||!data(p).canAccess(p.getUUID(),p.serverLevel(),p.blockPosition(),ClaimPermission.PICKUP)) e.setCanPickup(TriState.FALSE); }
    // Players whose cancelled drop is being put back into their inventory, so that step is not checked again.
    private static final Set<UUID> RESTORING_DROPS = ConcurrentHashMap.newKeySet();
    /**
     * The drop must be allowed both where the item entity is and where the player stands. On
     * refusal the event is cancelled and a copy of the stack goes back into the inventory. The
     * finally block removes the player from RESTORING_DROPS even if that placement throws, so they
     * are never left permanently exempt.
     */
    @SubscribeEvent public void protectItemDrop(ItemTossEvent e){ if (!(e.getPlayer() instanceof ServerPlayer p)) return; if (RESTORING_DROPS.contains(p.getUUID())) return; if(!data(p).canAccess(p.getUUID(),p.serverLevel(),e.getEntity().blockPosition(),ClaimPermission.DROP)||!data(p).canAccess(p.getUUID(),p.serverLevel(),p.blockPosition(),ClaimPermission.DROP)){ e.setCanceled(true); RESTORING_DROPS.add(p.getUUID()); try { p.getInventory().placeItemBackInInventory(e.getEntity().getItem().copy()); } finally { RESTORING_DROPS.remove(p.getUUID()); } p.displayClientMessage(Component.literal("Dropping items is disabled in this claim."),true); } }
    /**
     * Boats and minecarts need BOATS_MINECARTS. Other entities count as furniture when their
     * description id contains "chair", "seat" or "furniture". Entities matching neither are not
     * checked. A matched entity that is also a Container additionally needs CONTAINERS.
     */
    @SubscribeEvent public void protectVehicleAndFurnitureUse(PlayerInteractEvent.EntityInteract e){ if(!(e.getEntity() instanceof ServerPlayer p)) return; var target=e.getTarget(); int flag=(target instanceof Boat||target instanceof AbstractMinecart)?ClaimPermission.BOATS_MINECARTS:0; if(flag==0){ String descriptionId=target.getType().getDescriptionId(); if(descriptionId.contains("chair")||descriptionId.contains("seat")||descriptionId.contains("furniture")) flag=ClaimPermission.FURNITURE; } if(flag!=0&&(!data(p).canUseMod(p.getUUID(),p.serverLevel(),target.blockPosition(), ClaimModLookup.entity(target)) || !data(p).canAccess(p.getUUID(),p.serverLevel(),target.blockPosition(),flag)||target instanceof Container&&!data(p).canAccess(p.getUUID(),p.serverLevel(),target.blockPosition(),ClaimPermission.CONTAINERS))){ e.setCanceled(true); e.setCancellationResult(InteractionResult.FAIL); p.displayClientMessage(Component.literal("You cannot use that here."),true); } }
    /**
     * Only mounting is checked, never dismounting. Boats and minecarts need BOATS_MINECARTS and
     * animals need MOUNTS. A refusal cancels silently, with no message.
     */
    @SubscribeEvent public void protectVehicleMount(EntityMountEvent e){ if(e.isMounting()&&e.getEntityMounting() instanceof ServerPlayer p){ var target=e.getEntityBeingMounted(); int flag=(target instanceof Boat||target instanceof AbstractMinecart)?ClaimPermission.BOATS_MINECARTS:target instanceof Animal?ClaimPermission.MOUNTS:0; if(flag!=0&&!data(p).canAccess(p.getUUID(),p.serverLevel(),target.blockPosition(),flag)) e.setCanceled(true); } }
}
