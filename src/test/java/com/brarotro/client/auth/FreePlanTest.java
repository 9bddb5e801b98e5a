/*
 * Registers the free plan twice. The first attempt targets a port whose worker was started and
 * then stopped, so the connection fails and the error shows. The second targets a new worker on
 * the same port. After that, the tier is free, the worker knows the player, the credentials file
 * exists and the background thread is running.
 */
package com.brarotro.client.auth;

import static com.brarotro.client.ModHarness.field;
import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarotro.client.ModHarness;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInWorker;

/** Job 4: the Free card registers with the worker; with the worker down, the error shows. */
class FreePlanTest {
    @TempDir File dir;

    @Test
    void freePlanRegistersAndReportsAnOfflineWorker() throws Exception {
        // Starting and then stopping a worker yields a port that refuses connections.
        StandInWorker down = new StandInWorker(0);
        int port = down.port();
        down.stop();
        ModHarness.pointAt(port);
        ModHarness.start(dir);
        mc.tick();
        TokenEntryScreen plans = (TokenEntryScreen) mc.screen;
        ModHarness.clickFree();
        tickUntil(() -> "Could not register. Check your connection.".equals(field(plans, "statusMsg")));
        assertFalse(AuthManager.isAuthenticated());

        // Reuses the same port, so the URLs set by pointAt still apply.
        new StandInWorker(port);
        ModHarness.clickFree();
        // Leaving the plan screen is the sign that registration succeeded.
        tickUntil(() -> !(mc.screen instanceof TokenEntryScreen));
        assertTrue(AuthManager.isAuthenticated());
        assertEquals("free", AuthManager.getTier());
        // Asks the worker directly, which shows the registration reached it, not only the local
        // state.
        assertEquals("free", AuthManager.checkRegisteredTier("Player"));
        assertTrue(new File(dir, "brarotro_auth.properties").exists());
        // A thread with this name must be alive once the session starts.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("BraroTro-BgService")));
    }
}
