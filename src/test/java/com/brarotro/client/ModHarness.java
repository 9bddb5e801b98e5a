package com.brarotro.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.bus.api.BusBuilder;

/** Starts the mod as the loader does, on the stand-in game, keeping its files in gameDir. */
public class ModHarness {
    public static final Minecraft mc = Minecraft.getInstance();

    public static void start(File gameDir) {
        mc.gameDirectory = gameDir;
        new BraroTroClient(BusBuilder.builder().build());
        mc.setScreen(new TitleScreen());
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
