package com.brarotro.client;

import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brarotro.client.auth.TokenEntryScreen;

import java.io.File;

import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2, with no saved credentials: the plan screen can't be escaped and no world can be kept. */
class AuthGateTest {
    @TempDir File dir;

    @Test
    void noSessionShowsThePlanScreenAndLeavesAWorld() {
        ModHarness.start(dir);
        mc.tick();
        assertInstanceOf(TokenEntryScreen.class, mc.screen);

        mc.keyPress(256);
        assertInstanceOf(TokenEntryScreen.class, mc.screen);

        mc.setScreen(new TitleScreen());
        mc.click(mc.screen.width / 2, mc.screen.height / 4 + 58);   // Singleplayer
        mc.tick();
        assertNull(mc.level);
        assertInstanceOf(TokenEntryScreen.class, mc.screen);
    }
}
