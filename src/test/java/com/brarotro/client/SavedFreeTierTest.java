package com.brarotro.client;

import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.brarotro.client.auth.TokenEntryScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2, with a saved free tier: it is not kept over a restart, the plan screen is shown. */
class SavedFreeTierTest {
    @TempDir File dir;

    @Test
    void savedFreeTierIsClearedAndThePlanScreenShown() throws Exception {
        File creds = new File(dir, "brarotro_auth.properties");
        Files.writeString(creds.toPath(), "mcUsername=Player\ntier=free\n");
        ModHarness.start(dir);
        mc.tick();
        assertInstanceOf(TokenEntryScreen.class, mc.screen);
        assertFalse(creds.exists());
    }
}
