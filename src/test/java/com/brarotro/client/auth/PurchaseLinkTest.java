package com.brarotro.client.auth;

import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarotro.client.ModHarness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: the purchase link goes to the system browser; with none (headless), the error is logged. */
class PurchaseLinkTest {
    @TempDir File dir;

    @Test
    void purchaseLinkWithoutABrowserLogsTheError() {
        ModHarness.start(dir);
        mc.tick();
        assertInstanceOf(TokenEntryScreen.class, mc.screen);
        ModHarness.clickPlans(100, 222);                        // Advanced card
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            ModHarness.clickPlans(25, 252);                     // the link under the field
        } finally { System.setErr(err); }
        assertTrue(log.toString().contains("[TokenEntryScreen] openUrl:"), log.toString());
    }
}
