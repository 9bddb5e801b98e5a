package com.brarotro.client.gui;

import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.brarotro.client.ModHarness;

import java.io.File;

import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 15: a frame in a world draws the logo on the HUD, and the PASSIVE sidebar with its hint. */
class HudTest {
    private static final int SKY = 0xFF79A6DC;   // the stand-in world's backdrop

    @TempDir File dir;

    @Test
    void hudDrawsTheLogoAndThePassiveSidebar() throws Exception {
        ModHarness.startInWorld(dir);
        long end = System.currentTimeMillis() + 500;
        tickUntil(() -> System.currentTimeMillis() > end);

        int x = (int) LogoEmotionController.getCX(), y = (int) LogoEmotionController.getCY();
        mc.renderFrame(0, 0);
        assertNotEquals(SKY, mc.frame.getRGB(2 * x, 2 * y));

        mc.keyPress(344);
        mc.keyPress(344);
        Thread.sleep(300);                       // the slide-in is over
        mc.renderFrame(0, 0);
        ImageIO.write(mc.frame, "png", new File("target/hud-passive.png"));
        int chatBot = (int) (mc.getWindow().getGuiScaledHeight() * 0.70f) - 4;
        assertNotEquals(SKY, mc.frame.getRGB(2 * 137, 2 * 150));             // the sidebar
        assertNotEquals(SKY, mc.frame.getRGB(2 * 137, 2 * (chatBot + 7)));   // the hint's band
    }
}
