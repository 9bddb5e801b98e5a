// Stand-in for the game: the client. Game state is plain public fields that runs and tests set; the
// host duties the mod relies on (tick, frame, input, screens, leaving a world) are the methods
// below.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public AbstractClientPlayer player;
    public Screen screen;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public ServerData currentServer;
    public User user = new User("Player");
    public File gameDirectory = new File("run");
    public final Font font = new Font();
    private final Window window = new Window(1280, 720, 2);
    /** What the last frame drew, at the window's size in pixels. */
    public final BufferedImage frame = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB);
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private Minecraft() { gameDirectory.mkdirs(); }

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow()             { return window; }
    public User getUser()                 { return user; }
    public SoundManager getSoundManager() { return soundManager; }
    public ServerData getCurrentServer()  { return currentServer; }

    /** Queues work for the client thread; the next tick runs it. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Shows a screen; null shows the title screen when there is no world. */
    public void setScreen(Screen next) {
        if (next == null && level == null) next = new TitleScreen();
        screen = next;
        if (next == null) return;
        next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(next));
    }

    /** Leaves the world and shows the given screen. */
    public void disconnect(Screen next, boolean keepResourcePacks) {
        level = null;
        player = null;
        hitResult = null;
        gameMode = null;
        currentServer = null;
        setScreen(next);
    }

    /** One client tick: the queued work, the screen's tick, then ClientTickEvent.Post. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame into {@link #frame}: the backdrop, the HUD while in a world, then the screen. */
    public void renderFrame(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(frame, window.getGuiScale());
        g.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), level != null ? 0xFF79A6DC : 0xFF000000);
        if (level != null) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        if (screen != null) screen.render(g, mouseX, mouseY, 0f);
    }

    /** A key press (GLFW code): the screen gets it, then InputEvent.Key is posted. */
    public void keyPress(int key) {
        if (screen != null) screen.keyPressed(key, 0, 0);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 1));
    }

    public void typeChar(char c) { if (screen != null) screen.charTyped(c, 0); }

    public void click(double x, double y) { if (screen != null) screen.mouseClicked(x, y, 0); }

    public void scroll(double x, double y, double amount) { if (screen != null) screen.mouseScrolled(x, y, 0, amount); }
}
