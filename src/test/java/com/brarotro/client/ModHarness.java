package com.brarotro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.brarotro.client.auth.AuthManager;
import com.brarotro.client.auth.TokenEntryScreen;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.bus.api.BusBuilder;
import standin.StandInWorker;

/** Starts the mod as the loader does, on the stand-in game, keeping its files in gameDir. */
public class ModHarness {
    public static final Minecraft mc = Minecraft.getInstance();

    public static void start(File gameDir) {
        mc.gameDirectory = gameDir;
        new BraroTroClient(BusBuilder.builder().build());
        mc.setScreen(new TitleScreen());
    }

    /**
     * Starts the worker and the mod, registers the free plan and enters the world. Each test
     * class runs in a JVM of its own, which ends the worker with it.
     */
    public static StandInWorker startInWorld(File gameDir) throws IOException {
        StandInWorker worker = startWorker();
        start(gameDir);
        registerFree();
        enterWorld();
        return worker;
    }

    /** Starts the stand-in worker on a free port and points the mod's settings at it. */
    public static StandInWorker startWorker() throws IOException {
        StandInWorker worker = new StandInWorker(0);
        pointAt(worker.port());
        return worker;
    }

    public static void pointAt(int port) {
        String base = "http://127.0.0.1:" + port + "/";
        System.setProperty("brarotro.authUrl", base + "auth");
        System.setProperty("brarotro.usageUrl", base);
        System.setProperty("brarotro.chatUrl", base + "chat");
        System.setProperty("brarotro.tipsUrl", base + "tips");
    }

    /** Sends n chat or tip requests of the player to the worker, as another client would. */
    public static void callWorker(int port, String action, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + action).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("X-Client-Token", "t");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(("{\"action\":\"" + action + "\",\"username\":\"Player\"}").getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
        }
    }

    /** Clicks at (dx, dy) inside the plan screen's 480 x 350 window, centred on the screen. */
    public static void clickPlans(int dx, int dy) {
        mc.click((mc.screen.width - 480) / 2 + dx, (mc.screen.height - 350) / 2 + dy);
    }

    /** Clicks the Free card of the plan screen. */
    public static void clickFree() { clickPlans(100, 80); }

    /** Registers the free plan through the plan screen, as a player does. */
    public static void registerFree() {
        tickUntil(() -> mc.screen instanceof TokenEntryScreen);
        clickFree();
        tickUntil(AuthManager::isAuthenticated);
    }

    /** Presses Singleplayer on the title screen. */
    public static void enterWorld() {
        mc.setScreen(new TitleScreen());
        mc.click(mc.screen.width / 2, mc.screen.height / 4 + 58);
    }

    /** Runs client ticks until the condition holds; fails after 20 s. */
    public static void tickUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached");
            mc.tick();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Reads a private field of the mod, for what it shows only as pixels. */
    public static Object field(Object target, String name) {
        try {
            Class<?> c = target instanceof Class<?> k ? k : target.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target instanceof Class<?> ? null : target);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }
}
