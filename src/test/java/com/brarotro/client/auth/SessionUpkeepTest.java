package com.brarotro.client.auth;

import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brarotro.client.ModHarness;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInWorker;

/** Job 8: once a tier re-check has failed, the next tick ends the session and leaves the world. */
class SessionUpkeepTest {
    @TempDir File dir;

    @Test
    void failedRecheckEndsTheSession() throws Exception {
        StandInWorker worker = ModHarness.startInWorld(dir);
        mc.tick();
        assertNotNull(mc.level);

        worker.stop();
        assertNull(AuthManager.checkRegisteredTier("Player"));   // what the re-check gets
        AuthManager.cachedValid = false;                         // what it then marks
        mc.tick();
        assertNull(mc.level);
        assertInstanceOf(TokenEntryScreen.class, mc.screen);
        assertFalse(AuthManager.isAuthenticated());
        assertFalse(new File(dir, "brarotro_auth.properties").exists());
    }
}
