/*
 * Opens the chat sidebar in a world and sends messages through it. A failed request gives the
 * apology text, and the worker's reply echoes the message and the health from the game context.
 * The wheel scrolls the history. Once the worker's count reaches 20 chats, the reply says so,
 * input is blocked, and Upgrade opens the plan screen.
 */
package com.brarotro.client.gui;

import static com.brarotro.client.ModHarness.mc;
import static com.brarotro.client.ModHarness.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarotro.client.ModHarness;
import com.brarotro.client.auth.TokenEntryScreen;

import java.io.File;

import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInWorker;

/** Jobs 10 and 12: a chat reply made from the message and the game context; errors; the wheel; the limit. */
class ChatTest {
    @TempDir File dir;

    /**
     * Types the text and presses Enter, expects thinking to be set at once, ticks until it clears,
     * then returns the newest history entry.
     */
    private static String send(String text) {
        for (char c : text.toCharArray()) mc.typeChar(c);
        mc.keyPress(257);
        assertTrue(MilesGUI.isThinking);
        tickUntil(() -> !MilesGUI.isThinking);
        return MilesGUI.history.get(MilesGUI.history.size() - 1).text;
    }

    @Test
    void chatGetsTheWorkersReplyAndStopsAtTheLimit() throws Exception {
        StandInWorker worker = ModHarness.startInWorld(dir);
        int port = worker.port();
        // Health 13 so that the reply, which carries the context, can be checked for "Health:
        // 13.0/20.0".
        mc.player.health = 13f;
        mc.keyPress(344);

        // Stopping the worker makes the first send fail. A new worker on the same port then starts
        // counting from zero.
        worker.stop();
        assertEquals("Sorry, something went wrong. Try again.", send("hello?"));
        new StandInWorker(port);

        String reply = send("where are the diamonds?");
        assertTrue(reply.contains("where are the diamonds?"), reply);
        assertTrue(reply.contains("Health: 13.0/20.0"), reply);
        assertFalse(MilesGUI.rateLimited);

        send("and the gold?");                               // the chat area overflows
        mc.scroll(100, 100, 1);                              // the wheel up: older messages
        mc.renderFrame(0, 0);
        assertTrue((float) ModHarness.field(MilesGUI.class, "scrollTargetF") > 0);
        mc.scroll(100, 100, -1);                             // the wheel down: the newest again
        mc.renderFrame(0, 0);
        assertEquals(0f, ModHarness.field(MilesGUI.class, "scrollTargetF"));

        // The two answered chats plus 18 from outside bring the count to 20, so "one more" is over
        // the limit.
        ModHarness.callWorker(port, "chat", 18);
        reply = send("one more");
        assertTrue(reply.startsWith("You have used all 20 responses"), reply);
        tickUntil(() -> MilesGUI.rateLimited);       // a poll sent before the reply may land after it
        mc.typeChar('x');
        // While rate limited, the typed 'x' never reaches the input box.
        assertEquals("", ((EditBox) ModHarness.field(mc.screen, "inputField")).getValue());

        Thread.sleep(300);                                    // the slide-in is over
        // The panel is 70% of the screen height; the Upgrade button's position is worked out from
        // that height and the sidebar width SW.
        int panelH = (int) (mc.screen.height * 0.70f);
        mc.click(MilesGUI.SW - 9 - 30, panelH - 40 + 15);     // Upgrade
        assertInstanceOf(TokenEntryScreen.class, mc.screen);
    }
}
