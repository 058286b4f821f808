// Stand-in for the host's loader (NeoForge's FML and the game's start-up): it loads the mod and drives it with events.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.MapCodec;
import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.common.JourneyMapPlugin;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CartographyTableBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.SmithingTableBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mods found on the class path (each root holding META-INF/neoforge.mods.toml) as NeoForge does on the
 * client dist, runs one server with a local client for the first player who joins, and turns player actions into the
 * events the game fires. One loader per JVM.
 */
public final class Loader {
    public final Path gameDir;
    public final List<ModContainer> mods = new ArrayList<>();
    public final Map<String, Path> modRoots = new LinkedHashMap<>();
    public final List<Overlay> journeyMapShown = new ArrayList<>();
    public MinecraftServer server;
    public CommandDispatcher<CommandSourceStack> dispatcher;
    public ServerPlayer clientPlayer;

    /** Lists the other mods by id (bluemap, journeymap, xaerominimap, pamhc2crops, ...), then loads ours. */
    public Loader(Path gameDir, String... otherMods) throws IOException {
        this.gameDir = gameDir;
        Bootstrap.bootStrap();
        for (String id : otherMods) { ModList.get().addMod(id, id); net.minecraft.world.item.Items.registerModItems(id); }
        List<Class<?>> classes = new ArrayList<>();
        var tomls = Loader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URI uri = URI.create(tomls.nextElement().toString());
            Path toml = "jar".equals(uri.getScheme()) ? jarFileSystem(uri).getPath("/META-INF/neoforge.mods.toml") : Path.of(uri);
            Path root = toml.getParent().getParent();
            try (Reader reader = Files.newBufferedReader(toml)) {
                List<com.electronwill.nightconfig.core.Config> entries = new TomlParser().parse(reader).get("mods");
                for (var entry : entries) {
                    ModContainer container = ModList.get().addMod(entry.<String>get("modId"), entry.getOrElse("displayName", entry.<String>get("modId")));
                    mods.add(container);
                    modRoots.put(container.getModId(), root);
                }
            }
            loadLanguage(root);
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                    try { classes.add(Class.forName(name, false, Loader.class.getClassLoader())); }
                    catch (ClassNotFoundException | LinkageError ignored) {}
                }
            }
        }
        for (ModContainer container : mods) construct(container, classes);
        for (ModContainer container : mods) RegisterEvent.postAll(container.getEventBus());
        postModBus(new RegisterPayloadHandlersEvent());
        postModBus(new RegisterCapabilitiesEvent());
        loadConfigs(ModConfig.Type.COMMON, gameDir.resolve("config"));
        postModBus(new FMLClientSetupEvent());
        if (ModList.get().isLoaded("journeymap")) startJourneyMapPlugins(classes);
        wireClient();
    }

    private static FileSystem jarFileSystem(URI uri) throws IOException {
        try { return FileSystems.newFileSystem(uri, Map.of()); }
        catch (java.nio.file.FileSystemAlreadyExistsException e) { return FileSystems.getFileSystem(uri); }
    }

    /** Each assets/<ns>/lang/en_us.json of a mod, into the table that translatable components are shown from. */
    private static void loadLanguage(Path root) throws IOException {
        if (!Files.isDirectory(root.resolve("assets"))) return;
        try (Stream<Path> namespaces = Files.list(root.resolve("assets"))) {
            for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::exists).toList()) {
                try (Reader reader = Files.newBufferedReader(lang)) {
                    // Only en_us.json is read, and a later mod's key overwrites an earlier one's.
                    // The game loads the chosen language's files over the en_us ones, so other
                    // languages never show here.
                    for (var entry : new JsonParser().parse(reader).getAsJsonObject().entrySet())
                        MutableComponent.TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }

    /** Constructs the mod's @Mod classes with the arguments the host injects and registers its subscribers. */
    private void construct(ModContainer container, List<Class<?>> classes) {
        ModLoadingContext.get().setActiveContainer(container);
        try {
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null || !mod.value().equals(container.getModId()) || !List.of(mod.dist()).contains(Dist.CLIENT)) continue;
                Constructor<?> constructor = type.getConstructors()[0];
                Object[] args = new Object[constructor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> parameter = constructor.getParameterTypes()[i];
                    // Any parameter that is neither IEventBus nor Dist receives the container
                    // here. NeoForge accepts only IEventBus, Dist, ModContainer and its own mod
                    // container type, and fails on any other parameter type.
                    args[i] = parameter == IEventBus.class ? container.getEventBus() : parameter == Dist.class ? Dist.CLIENT : container;
                }
                constructor.newInstance(args);
            }
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber == null || !subscriber.modid().equals(container.getModId()) || !List.of(subscriber.value()).contains(Dist.CLIENT)) continue;
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(type);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + container.getModId(), e);
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    private void postModBus(Event event) {
        for (ModContainer container : mods) container.getEventBus().post(event);
    }

    private void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModContainer container : mods)
            for (ModConfig config : container.getConfigs())
                if (config.getType() == type) ((ModConfigSpec) config.getSpec()).load(dir.resolve(config.getFileName()));
    }

    private void startJourneyMapPlugins(List<Class<?>> classes) {
        IClientAPI api = new IClientAPI() {
            @Override public void show(Overlay overlay) { journeyMapShown.remove(overlay); journeyMapShown.add(overlay); }
            @Override public void remove(Overlay overlay) { journeyMapShown.remove(overlay); }
        };
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(JourneyMapPlugin.class) || !IClientPlugin.class.isAssignableFrom(type)) continue;
            try { ((IClientPlugin) type.getConstructor().newInstance()).initialize(api); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
    }

    /** The recipes of the mods' data packs that their load conditions keep, by id, as the host loads recipes. */
    public Map<ResourceLocation, JsonObject> loadRecipes() throws IOException {
        Map<ResourceLocation, JsonObject> recipes = new LinkedHashMap<>();
        for (Path root : modRoots.values()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                // Only JSON files whose immediate folder is named recipe are read, and the id
                // keeps just the file name. The game also reads subfolders of
                // data/<namespace>/recipe and puts their path into the id, so a nested recipe is
                // missed here.
                for (Path file : files.filter(f -> f.getParent().getFileName().toString().equals("recipe") && f.toString().endsWith(".json")).toList()) {
                    JsonObject recipe;
                    try (Reader reader = Files.newBufferedReader(file)) { recipe = new JsonParser().parse(reader).getAsJsonObject(); }
                    if (!conditionsHold(recipe)) continue;
                    String namespace = data.relativize(file).getName(0).toString();
                    recipes.put(ResourceLocation.fromNamespaceAndPath(namespace, file.getFileName().toString().replace(".json", "")), recipe);
                }
            }
        }
        return recipes;
    }

    @SuppressWarnings("unchecked")
    private static boolean conditionsHold(JsonObject recipe) {
        if (!recipe.has("neoforge:conditions")) return true;
        for (JsonElement element : recipe.getAsJsonArray("neoforge:conditions")) {
            JsonObject condition = element.getAsJsonObject();
            MapCodec<? extends ICondition> codec = NeoForgeRegistries.CONDITION_SERIALIZERS.get(ResourceLocation.parse(condition.get("type").getAsString()));
            // Conditions are tested with the empty context, so a condition that checks a tag finds
            // no tags here. The game's recipe loading gives conditions the loaded tags.
            if (codec == null || !codec.decode(condition).test(ICondition.IContext.EMPTY)) return false;
        }
        return true;
    }

    /** Starts the server on gameDir/world: SERVER configs, commands, then ServerStartedEvent. */
    public MinecraftServer startServer() {
        server = new MinecraftServer(gameDir.resolve("world"));
        loadConfigs(ModConfig.Type.SERVER, server.getWorldPath().resolve("serverconfig"));
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        if (ModList.get().isLoaded("bluemap")) {
            BlueMapAPI api = new BlueMapAPI();
            for (ServerLevel level : server.getAllLevels()) api.putWorld(level, new BlueMapWorld(new BlueMapMap(level.dimension().location().getPath())));
            BlueMapAPI.setInstance(api);
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** Logs everyone out, saves the world and unloads the SERVER configs. */
    public void stopServer() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) leave(player);
        server.saveAll();
        for (ModContainer container : mods)
            for (ModConfig config : container.getConfigs())
                if (config.getType() == ModConfig.Type.SERVER) ((ModConfigSpec) config.getSpec()).unload();
        BlueMapAPI.setInstance(null);
        server = null;
    }

    /** The online player of that name, logging one in near the spawn when there is none. */
    public ServerPlayer player(String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return online;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        // New players always start at x 0.5, y 64, z 0.5 in the overworld. The game instead places
        // a joining player at the level's spawn point.
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().add(player);
        if (ops().contains(name)) server.getPlayerList().op(player.getGameProfile());
        if (clientPlayer == null) joinClient(player);
        else if (Minecraft.getInstance().level != null) addRemote(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Makes the player an operator (level 2), kept in ops.txt of the game folder as the server keeps its ops list. */
    public void op(ServerPlayer player) {
        server.getPlayerList().op(player.getGameProfile());
        List<String> ops = new ArrayList<>(ops());
        if (ops.contains(player.getGameProfile().getName())) return;
        ops.add(player.getGameProfile().getName());
        // ops.txt holds bare names, one per line. The game's server keeps its operators in
        // ops.json with a permission level per entry.
        try { Files.write(gameDir.resolve("ops.txt"), ops); } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    private List<String> ops() {
        try { return Files.exists(gameDir.resolve("ops.txt")) ? Files.readAllLines(gameDir.resolve("ops.txt")) : List.of(); }
        catch (IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        if (player == clientPlayer) {
            Minecraft mc = Minecraft.getInstance();
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.gameMode, mc.player));
            mc.setScreen(null);
            mc.player = null;
            mc.level = null;
            clientPlayer = null;
        }
    }

    /** Runs a typed command line (no slash) as the player; a syntax error is sent to the player as in chat. */
    public void command(ServerPlayer player, String line) {
        try { dispatcher.execute(line, player.createCommandSourceStack()); }
        catch (CommandSyntaxException e) { player.sendSystemMessage(Component.literal(e.getMessage())); }
    }

    /** n server ticks: levels, ServerTickEvent, each player's tick and PlayerTickEvent, then the client's tick (which runs connected or not). */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            // Only the Post tick events are posted, and only after the whole server tick. NeoForge
            // also posts ServerTickEvent.Pre and PlayerTickEvent.Pre, and fires each player's
            // events around that player's own tick inside the level tick.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            for (ServerPlayer player : server.getPlayerList().getPlayers()) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) syncClient();
            mc.tick();
        }
    }

    /** The blocks that take a right-click themselves (as the player does not sneak); they have no states here to change. */
    private static final List<Class<? extends Block>> USED_BLOCKS = List.of(DoorBlock.class, TrapDoorBlock.class, ButtonBlock.class, LeverBlock.class,
            BedBlock.class, CraftingTableBlock.class, AnvilBlock.class, BrewingStandBlock.class, CartographyTableBlock.class,
            EnchantingTableBlock.class, GrindstoneBlock.class, LoomBlock.class, SmithingTableBlock.class, StonecutterBlock.class);

    /** A right-click on the block's top face: the event first, then the block's own use (a container, door, ...) or the held item's. */
    public void use(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, Direction.UP, hit));
        if (event.isCanceled()) return;
        // Any block entity that is a Container opens here as a chest menu of size/9 rows, e.g. a
        // 27-slot barrel as 9x3. In the game each block opens its own menu. Here only the event's
        // cancellation is checked, not its separate block and item use results.
        if (!player.isSecondaryUseActive() && level.getBlockEntity(pos) instanceof Container container) {
            int rows = container.getContainerSize() / 9;
            player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new ChestMenu(rows == 6 ? MenuType.GENERIC_9x6 : MenuType.GENERIC_9x3, id, inventory, container, rows),
                    Component.translatable(level.getBlockState(pos).getBlock().getDescriptionId())));
        } else if (player.isSecondaryUseActive() || USED_BLOCKS.stream().noneMatch(type -> type.isInstance(level.getBlockState(pos).getBlock()))) {
            player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        }
    }

    /** Adds a new entity of that type (e.g. minecraft:villager) standing on the block at pos. */
    public net.minecraft.world.entity.Entity spawn(String typeId, BlockPos pos) {
        net.minecraft.world.entity.Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(typeId)).create(server.overworld());
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    /** A right-click on another entity, main hand then off hand: the event first, then the entity's own interaction. */
    public void interact(ServerPlayer player, net.minecraft.world.entity.Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target)).isCanceled()) return;
            if (target.interact(player, hand).consumesAction()) return;
        }
    }

    /** Holds the block's item and right-clicks the top of the block below, as a player placing it would. */
    public void place(ServerPlayer player, String blockId, BlockPos pos) {
        hold(player, blockId, 1);
        use(player, pos.below());
    }

    public void hold(ServerPlayer player, String itemId, int count) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId)), count));
    }

    /** Breaks the block unless a BreakEvent listener cancels it; it drops what its loot table names, as in survival. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player)).isCanceled()) return false;
        // destroyBlock works out the drops with no tool, so loot tables that test the held tool
        // (silk touch, shears) see an empty hand. Breaking in survival passes the player's tool to
        // the loot table and damages it.
        return level.destroyBlock(pos, true);
    }

    /** Clicks a slot of the player's open menu as the client does (PICKUP, left button). */
    public void click(ServerPlayer player, int slot) {
        handleClick(player, slot, 0, net.minecraft.world.inventory.ClickType.PICKUP);
    }

    /** The server's handling of a slot click: ignored once the open menu is no longer valid. */
    private static void handleClick(ServerPlayer player, int slot, int button, net.minecraft.world.inventory.ClickType type) {
        if (!player.containerMenu.stillValid(player)) return;
        player.containerMenu.clicked(slot, button, type, player);
        player.containerMenu.broadcastChanges();
    }

    private void wireClient() {
        PacketDistributor.localPlayer = () -> clientPlayer;
        PacketDistributor.disconnect = this::leave;
        ClientPacketListener.commandHook = line -> { if (clientPlayer != null) command(clientPlayer, line); };
        MultiPlayerGameMode.clickHook = (containerId, slot, button, type, player) -> {
            if (clientPlayer != null && clientPlayer.containerMenu.containerId == containerId) handleClick(clientPlayer, slot, button, type);
        };
        LocalPlayer.closeContainerHook = () -> { if (clientPlayer != null && clientPlayer.containerMenu != clientPlayer.inventoryMenu) clientPlayer.closeContainer(); };
        ServerPlayer.menuOpened = (player, title) -> {
            Minecraft mc = Minecraft.getInstance();
            if (player != clientPlayer || mc.player == null) return;
            mc.player.containerMenu = player.containerMenu;
            if (player.containerMenu instanceof ChestMenu menu) mc.setScreen(new ContainerScreen(menu, mc.player.getInventory(), title));
        };
        ServerPlayer.menuClosed = player -> {
            Minecraft mc = Minecraft.getInstance();
            if (player != clientPlayer || mc.player == null) return;
            if (mc.screen instanceof AbstractContainerScreen<?>) mc.setScreen(null);
            mc.player.containerMenu = mc.player.inventoryMenu;
        };
    }

    private void joinClient(ServerPlayer player) {
        clientPlayer = player;
        Minecraft mc = Minecraft.getInstance();
        mc.setUser(new User(player.getGameProfile().getName()));
        mc.setConnection(new ClientPacketListener());
        mc.gameMode = new MultiPlayerGameMode();
        mc.level = new ClientLevel(player.serverLevel());
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        mc.level.addFreshEntity(mc.player);
        for (ServerPlayer other : server.getPlayerList().getPlayers()) if (other != player) addRemote(other);
        syncClient();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.gameMode, mc.player));
    }

    private void addRemote(ServerPlayer player) {
        ClientLevel level = Minecraft.getInstance().level;
        RemotePlayer remote = new RemotePlayer(level, player.getGameProfile());
        remote.setUUID(player.getUUID());
        level.addFreshEntity(remote);
    }

    /** What the game's packets would carry to the client: positions, players present and the inventory. */
    private void syncClient() {
        Minecraft mc = Minecraft.getInstance();
        for (Player remote : List.copyOf(mc.level.players())) {
            ServerPlayer source = server.getPlayerList().getPlayer(remote == mc.player ? clientPlayer.getUUID() : remote.getUUID());
            if (source == null) { remote.discard(); continue; }
            remote.setPos(source.getX(), source.getY(), source.getZ());
        }
        for (int slot = 0; slot < clientPlayer.getInventory().getContainerSize(); slot++)
            mc.player.getInventory().setItem(slot, clientPlayer.getInventory().getItem(slot).copy());
    }
}
