/*
 * Saves a pro tier for Player while the worker holds advanced for that name. The test then checks
 * that the session comes back with the worker's tier rather than the saved one, and that the title
 * screen stays.
 */
package com.brarotro.client.auth;

import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.brarotro.client.ModHarness;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInWorker;

/** Job 3: a saved paid tier that the worker confirms recovers the session. */
class SavedPaidTierConfirmedTest {
    @TempDir File dir;

    @Test
    void confirmedPaidTierRecoversTheSession() throws Exception {
        StandInWorker worker = ModHarness.startWorker();
        // The worker's record wins over the saved file: pro is saved, advanced is expected.
        worker.bind("Player", "advanced");
        Files.writeString(new File(dir, "brarotro_auth.properties").toPath(), "mcUsername=Player\ntier=pro\n");
        ModHarness.start(dir);
        // The confirmation arrives over the network, so ticks run until the session is
        // authenticated.
        tickUntil(AuthManager::isAuthenticated);
        assertEquals("advanced", AuthManager.getTier());
        // One more tick gives the gate its chance to act; with a valid session, it leaves the
        // title screen in place.
        mc.tick();
        assertInstanceOf(TitleScreen.class, mc.screen);
    }
}
