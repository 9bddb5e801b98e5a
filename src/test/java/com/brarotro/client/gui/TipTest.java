package com.brarotro.client.gui;

import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarotro.client.ModHarness;

import java.io.File;

import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInWorker;

/** Job 13: a tip made from the game context shows, the logo holds beside it, a 20th is charged. */
class TipTest {
    @TempDir File dir;

    /**
     * Waits by wall-clock time: tickUntil's condition turns true only after ms milliseconds have
     * passed.
     */
    private static void tickFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        tickUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    void tipShowsTheLogoHoldsAndTheTwentiethIsCharged() throws Exception {
        StandInWorker worker = ModHarness.startInWorld(dir);
        // The worker counts 19 tips used, and the client's usageLeft starts at 20, so charging the
        // tip shows as the drop to 19.
        ModHarness.callWorker(worker.port(), "tip", 19);   // the player's next tip is the 20th
        MilesGUI.usageLeft = 20;
        Monster zombie = new Monster("Zombie");
        zombie.setPos(3.5, 64, 0.5);
        mc.level.entities.add(zombie);

        tickUntil(() -> LogoEmotionController.tipVisible);
        String tip = (String) ModHarness.field(AutoTipEngine.class, "tipText");
        assertTrue(tip.startsWith("Hostile close by: Zombie [hostile]"), tip);
        tickUntil(() -> MilesGUI.usageLeft == 19);

        tickFor(2500);                           // its spring settles
        float x = LogoEmotionController.getCX(), y = LogoEmotionController.getCY();
        // Makes 30 checks 50 ms apart, about 1.5 s in all, each allowing under 6 GUI units of
        // drift on either axis.
        for (int i = 0; i < 30; i++) {
            tickFor(50);
            assertTrue(Math.abs(LogoEmotionController.getCX() - x) < 6
                    && Math.abs(LogoEmotionController.getCY() - y) < 6, "the logo left its tip");
        }
        assertTrue(LogoEmotionController.tipVisible);

        // One tick after forceShowTip, tipText holds the forced text instead of the context tip.
        AutoTipEngine.forceShowTip("Look up.");
        mc.tick();
        assertEquals("Look up.", ModHarness.field(AutoTipEngine.class, "tipText"));
    }
}
