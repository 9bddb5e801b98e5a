package com.brarotro.client.gui;

import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarotro.client.ModHarness;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInWorker;

/** Job 11: the usage bar polls the worker and draws left/limit green, gold, red, then locks. */
class UsageBarTest {
    @TempDir File dir;

    /** The colour of the bar's fill, drawn at (PAD + 1, HDR_H + 8) in GUI units. */
    private static int barColour(int left) {
        MilesGUI.lastUsagePoll = 0;                  // the next frame polls
        mc.renderFrame(0, 0);
        tickUntil(() -> MilesGUI.usageLeft == left);
        mc.renderFrame(0, 0);
        return mc.frame.getRGB(2 * (MilesGUI.PAD + 1), 2 * (MilesGUI.HDR_H + 8));
    }

    @Test
    void barShowsTheWorkersUsage() throws Exception {
        StandInWorker worker = ModHarness.startInWorld(dir);
        mc.keyPress(344);
        tickUntil(() -> MilesGUI.usageLimit == 20 && MilesGUI.usageLeft == 20);
        Thread.sleep(300);                       // the slide-in is over
        assertEquals(0xFF22D55E, barColour(20));

        ModHarness.callWorker(worker.port(), "chat", 14);
        assertEquals(0xFFFBBF24, barColour(6));
        ModHarness.callWorker(worker.port(), "chat", 4);
        assertEquals(0xFFEF4444, barColour(2));
        ModHarness.callWorker(worker.port(), "chat", 2);
        barColour(0);
        assertTrue(MilesGUI.rateLimited);
        assertTrue(MilesGUI.resetInMs > 0);
    }
}
