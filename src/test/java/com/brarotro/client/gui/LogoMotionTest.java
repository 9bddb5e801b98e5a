package com.brarotro.client.gui;

import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarotro.client.ModHarness;
import com.brarotro.client.gui.LogoEmotionController.Emotion;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: the logo springs to its emotion's spot on its own thread, staying on the screen. */
class LogoMotionTest {
    @TempDir File dir;

    @Test
    void logoSpringsToTheBoredSpotWithoutLeavingTheScreen() throws Exception {
        ModHarness.startWorker();
        System.setProperty("brarotro.tipsUrl", "http://127.0.0.1:1/");   // no tip holds the logo
        ModHarness.start(dir);
        ModHarness.registerFree();
        ModHarness.enterWorld();
        int w = mc.getWindow().getGuiScaledWidth(), h = mc.getWindow().getGuiScaledHeight();
        long end = System.currentTimeMillis() + 2500;
        tickUntil(() -> {
            float x = LogoEmotionController.getCX(), y = LogoEmotionController.getCY();
            assertTrue(x >= 0 && x <= w && y >= 0 && y <= h, "the logo left the screen: " + x + ", " + y);
            return System.currentTimeMillis() > end;
        });
        assertEquals(Emotion.BORED, LogoEmotionController.getEmotion());
        assertEquals(12 + 6 + 18, LogoEmotionController.getCX(), 4);    // BORED: leftEdge + 18
        assertEquals(h * 0.78f, LogoEmotionController.getCY(), 6);       // and 78 % down

        // RELAXED: a drift spot in the top 22 % of the screen, where the logo bobs by 2 px.
        mc.player.sprinting = true;
        mc.tick();
        long drift = System.currentTimeMillis() + 3000;
        tickUntil(() -> {
            float y = (Float) ModHarness.field(LogoEmotionController.class, "targetY");
            assertTrue(y >= 12 + 12 - 2 && y <= 12 + 12 + h * 0.22f + 2, "the drift spot moved to " + y);
            return System.currentTimeMillis() > drift;
        });
        assertEquals(Emotion.RELAXED, LogoEmotionController.getEmotion());
    }
}
