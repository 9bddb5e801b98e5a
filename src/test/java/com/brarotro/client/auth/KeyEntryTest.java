/*
 * Checks the key rules the plan screen applies on its own. An empty key and a malformed key each
 * set their status message, and Back returns from key entry to the plan cards with the message
 * cleared. No worker is started in this test.
 */
package com.brarotro.client.auth;

import static com.brarotro.client.ModHarness.field;
import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarotro.client.ModHarness;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5 on the client: key checks before any request, and Back. */
class KeyEntryTest {
    @TempDir File dir;

    @Test
    void keyIsCheckedOnTheClientAndBackReturnsToThePlans() {
        ModHarness.start(dir);
        mc.tick();
        TokenEntryScreen s = (TokenEntryScreen) mc.screen;

        ModHarness.clickPlans(100, 152);                        // Pro card
        // phase 2 is key entry; phase 1, checked after Back, is the card view.
        assertEquals(2, field(s, "phase"));
        mc.keyPress(257);
        assertEquals("Please enter a key.", field(s, "statusMsg"));

        // Two groups instead of the three in XXXX-XXXX-XXXX, so the format check refuses it.
        for (char c : "abcd-1234".toCharArray()) mc.typeChar(c);
        mc.keyPress(257);
        assertEquals("Invalid key format. Expected: XXXX-XXXX-XXXX", field(s, "statusMsg"));

        ModHarness.clickPlans(30, 275);                         // Back
        assertEquals(1, field(s, "phase"));
        // Going back clears the status message to an empty string.
        assertEquals("", field(s, "statusMsg"));
    }
}
