/*
 * Checks that, with no saved credentials, the plan screen appears after the first tick and Escape
 * does not close it, and that a world entered anyway is left on the next tick with the plan screen
 * shown again.
 */
package com.brarotro.client;

import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brarotro.client.auth.TokenEntryScreen;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2, with no saved credentials: the plan screen can't be escaped and no world can be kept. */
class AuthGateTest {
    /**
     * A fresh temporary game directory, so no credentials file exists.
     */
    @TempDir File dir;

    @Test
    void noSessionShowsThePlanScreenAndLeavesAWorld() {
        ModHarness.start(dir);
        // The plan screen is put up during a tick, not at start.
        mc.tick();
        assertInstanceOf(TokenEntryScreen.class, mc.screen);

        mc.keyPress(256);
        assertInstanceOf(TokenEntryScreen.class, mc.screen);

        ModHarness.enterWorld();
        assertNotNull(mc.level);
        // This tick drops the world, because the session is still unauthenticated.
        mc.tick();
        assertNull(mc.level);
        assertInstanceOf(TokenEntryScreen.class, mc.screen);
    }
}
