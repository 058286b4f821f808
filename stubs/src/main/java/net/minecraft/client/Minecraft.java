// Stand-in for Minecraft's net.minecraft.client.Minecraft, written from the mod's callers.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client: one instance, whose player, level, game mode and connection the loader fills.
 * The window is guiWidth x guiHeight GUI pixels (a 1920x1080 window at GUI scale 2), drawn at
 * guiScale image pixels per GUI pixel.
 * Host methods: renderScreen, saveScreenshot, renderLevel, tick, and the input methods
 * mousePress/mouseRelease/click/mouseDrag/mouseScroll/keyPress/typeChar/typeText.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Font font = new Font();
    /** Whether Shift is held for the next input (the host sets it). */
    public boolean shiftDown;
    public int guiWidth = 960;
    public int guiHeight = 540;
    public int guiScale = 2;
    private final Camera camera = new Camera();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private User user = new User("Dev");
    private ClientPacketListener connection;
    private GuiGraphics lastFrame;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** The connection, or null while not connected. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens a screen (or closes the current one with null). ScreenEvent.Opening may replace the
     * new screen or cancel the change; the old screen is told it was removed; the new one is
     * initialised at the window size.
     */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        if (newScreen != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, newScreen));
            if (event.isCanceled()) return;
            newScreen = event.getNewScreen();
        }
        if (old != null && newScreen != old) old.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, guiWidth, guiHeight);
    }

    /** Draws the open screen (if any) into a new frame, then fires ScreenEvent.Render.Post. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(guiWidth, guiHeight, guiScale);
        Screen shown = screen;
        if (shown != null) {
            shown.render(graphics, mouseX, mouseY, 0f);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(shown, graphics, mouseX, mouseY, 0f));
        }
        lastFrame = graphics;
        return graphics;
    }

    /** The frame last drawn by renderScreen, or null. */
    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    /** Writes the last frame (drawing one first if there is none) as a PNG. */
    public void saveScreenshot(Path path) throws IOException {
        if (lastFrame == null) renderScreen(-1, -1);
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        ImageIO.write(lastFrame.image(), "png", path.toFile());
    }

    /**
     * Draws the world: puts the camera at the player's eyes and fires RenderLevelStageEvent for
     * each stage in order, each with a fresh PoseStack.
     */
    public void renderLevel(float partialTick) {
        if (player == null || level == null) return;
        camera.setPosition(new Vec3(player.getX(), player.getY() + 1.62, player.getZ()));
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.IN_ORDER) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera, partialTick));
        }
    }

    /** One client tick: fires ClientTickEvent.Pre then ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public boolean mousePress(double x, double y, int button) {
        return screen != null && screen.mouseClicked(x, y, button);
    }

    public boolean mouseRelease(double x, double y, int button) {
        return screen != null && screen.mouseReleased(x, y, button);
    }

    /** A left click: press then release at the same point. Returns whether the press was used. */
    public boolean click(double x, double y) {
        boolean used = mousePress(x, y, 0);
        mouseRelease(x, y, 0);
        return used;
    }

    /** Moves the mouse with a button held, from (x, y) by (dragX, dragY). */
    public boolean mouseDrag(double x, double y, int button, double dragX, double dragY) {
        return screen != null && screen.mouseDragged(x + dragX, y + dragY, button, dragX, dragY);
    }

    /** Turns the wheel: positive scrollY is away from the user (up). */
    public boolean mouseScroll(double x, double y, double scrollY) {
        return screen != null && screen.mouseScrolled(x, y, 0.0, scrollY);
    }

    /** Presses a key by its GLFW key code (e.g. 256 Escape, 257 Enter, 259 Backspace, 69 E). */
    public boolean keyPress(int keyCode) {
        return screen != null && screen.keyPressed(keyCode, 0, shiftDown ? 1 : 0);
    }

    public boolean typeChar(char c) {
        return screen != null && screen.charTyped(c, 0);
    }

    /** Types each character of the text in turn. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) typeChar(c);
    }
}
