/*
 * Drives right Shift through the sidebar cycle. Before sign-in it does nothing. In a world, HIDDEN
 * goes to ACTIVE (chat screen open, opening animation), then ACTIVE goes to PASSIVE (screen
 * closed), then PASSIVE goes to HIDDEN (closing animation). Escape from the chat screen lands on
 * PASSIVE, not HIDDEN.
 */
package com.brarotro.client;

import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brarotro.client.BraroTroClient.SidebarState;
import com.brarotro.client.auth.TokenEntryScreen;
import com.brarotro.client.gui.MilesGUI;
import com.brarotro.client.gui.MilesGUI.AnimState;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInWorker;

/** Job 9: Right Shift cycles HIDDEN, ACTIVE, PASSIVE; Escape in the chat leaves it PASSIVE. */
class SidebarToggleTest {
    @TempDir File dir;

    @Test
    void rightShiftCyclesTheSidebarOnceAuthenticated() throws Exception {
        // A worker is needed for the later free registration to succeed.
        StandInWorker worker = ModHarness.startWorker();
        ModHarness.start(dir);
        mc.tick();
        // Right Shift, pressed while unauthenticated: the state stays HIDDEN and the plan screen
        // stays up.
        mc.keyPress(344);
        assertEquals(SidebarState.HIDDEN, BraroTroClient.sidebarState);
        assertInstanceOf(TokenEntryScreen.class, mc.screen);

        ModHarness.registerFree();
        ModHarness.enterWorld();
        mc.keyPress(344);
        assertInstanceOf(MilesGUI.class, mc.screen);
        assertEquals(SidebarState.ACTIVE, BraroTroClient.sidebarState);
        assertEquals(AnimState.OPENING, MilesGUI.animState);
        mc.keyPress(344);
        assertNull(mc.screen);
        assertEquals(SidebarState.PASSIVE, BraroTroClient.sidebarState);
        mc.keyPress(344);
        assertEquals(SidebarState.HIDDEN, BraroTroClient.sidebarState);
        assertEquals(AnimState.CLOSING, MilesGUI.animState);

        // The fourth press starts the cycle again from HIDDEN, reopening the chat screen for the
        // Escape check.
        mc.keyPress(344);
        assertInstanceOf(MilesGUI.class, mc.screen);
        // Escape closes the chat screen, but the sidebar drops only to PASSIVE.
        mc.keyPress(256);
        assertNull(mc.screen);
        assertEquals(SidebarState.PASSIVE, BraroTroClient.sidebarState);
    }
}
