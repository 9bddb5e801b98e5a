package com.brarotro.client.gui;

import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarotro.client.ModHarness;

import java.io.File;

import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: in a world, a tip made from the game context shows, and the logo holds beside it. */
class TipTest {
    @TempDir File dir;

    private static void tickFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        tickUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    void tipShowsAndTheLogoHoldsStill() throws Exception {
        ModHarness.startInWorld(dir);
        Monster zombie = new Monster("Zombie");
        zombie.setPos(3.5, 64, 0.5);
        mc.level.entities.add(zombie);

        tickUntil(() -> LogoEmotionController.tipVisible);
        String tip = (String) ModHarness.field(AutoTipEngine.class, "tipText");
        assertTrue(tip.startsWith("Hostile close by: Zombie [hostile]"), tip);

        tickFor(2500);                           // its spring settles
        float x = LogoEmotionController.getCX(), y = LogoEmotionController.getCY();
        for (int i = 0; i < 30; i++) {
            tickFor(50);
            assertTrue(Math.abs(LogoEmotionController.getCX() - x) < 6
                    && Math.abs(LogoEmotionController.getCY() - y) < 6, "the logo left its tip");
        }
        assertTrue(LogoEmotionController.tipVisible);
    }
}
