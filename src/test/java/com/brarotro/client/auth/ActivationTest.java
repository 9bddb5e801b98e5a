/*
 * Checks that a typed Pro key is upper-cased and has its trailing underscores dropped before it is
 * sent. The worker's refusal must then appear as the status message, with the player still
 * unauthenticated on the plan screen.
 */
package com.brarotro.client.auth;

import static com.brarotro.client.ModHarness.field;
import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.brarotro.client.ModHarness;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: a well-formed key, normalised, goes to /activate and the licence check's refusal shows. */
class ActivationTest {
    @TempDir File dir;

    @Test
    void wellFormedKeyIsSentAndTheRefusalShown() throws Exception {
        ModHarness.startWorker();
        ModHarness.start(dir);
        mc.tick();
        TokenEntryScreen s = (TokenEntryScreen) mc.screen;
        // This point inside the centred plan window hits the Pro card, which opens the key field.
        ModHarness.clickPlans(100, 152);                        // Pro card
        for (char c : "abcd-efgh-2345__".toCharArray()) mc.typeChar(c);
        mc.keyPress(257);
        // statusMsg is read by reflection. The reply comes back over the network, so ticks run
        // until the message matches or 20 s pass.
        tickUntil(() -> "Key ABCD-EFGH-2345 was not accepted.".equals(field(s, "statusMsg")));
        assertFalse(AuthManager.isAuthenticated());
        assertInstanceOf(TokenEntryScreen.class, mc.screen);
    }
}
