package com.brarotro.client.auth;

import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brarotro.client.ModHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: a saved paid tier that the worker does not confirm is wiped, and the plans are shown. */
class SavedPaidTierRefusedTest {
    @TempDir File dir;

    @Test
    void unconfirmedPaidTierIsCleared() throws Exception {
        ModHarness.startWorker();
        File creds = new File(dir, "brarotro_auth.properties");
        Files.writeString(creds.toPath(), "mcUsername=Player\ntier=pro\n");
        ModHarness.start(dir);
        tickUntil(() -> mc.screen instanceof TokenEntryScreen);
        assertFalse(creds.exists());
        assertFalse(AuthManager.isAuthenticated());
    }
}
