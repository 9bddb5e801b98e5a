/*
 * Calls the mod's private JSON readers, its time formatter and its tier check through reflection,
 * and pins their results on edge inputs: numbers cut at the first non-digit, missing or
 * non-numeric values read as -1, strings and objects cut at their own closing quote or brace, and
 * booleans read only from a bare true.
 */
package com.brarotro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarotro.client.auth.TokenEntryScreen;
import com.brarotro.client.gui.AutoTipEngine;
import com.brarotro.client.gui.MilesGUI;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** The rules the jobs read replies with: the mod's own JSON helpers, time format and tiers. */
class JsonRulesTest {
    /**
     * Takes the first declared method whose name and argument count match; parameter types are not
     * compared, and invoke unboxes the results. A null target serves static methods. If nothing
     * matches, NoSuchMethodException is thrown.
     */
    private static Object call(Class<?> c, Object target, String name, Object... args) throws Exception {
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object gui(String name, Object... args) throws Exception {
        return call(MilesGUI.class, null, name, args);
    }

    @Test
    void usageNumbersAreReadUpToTheirFirstNonDigit() throws Exception {
        // 12.5 reads as 12, because reading stops at the '.'.
        assertEquals(12, gui("parseJsonInt", "{\"left\": 12.5}", "left"));
        // A null value, a missing key and a quoted value (the next two lines) all give -1.
        assertEquals(-1, gui("parseJsonInt", "{\"left\":null}", "left"));
        assertEquals(-1, gui("parseJsonInt", "{\"limit\":3}", "left"));
        assertEquals(-1L, gui("parseJsonLong", "{\"resetInMs\":\"soon\"}", "resetInMs"));
        // A quoted "true" is a string, so it reads as false.
        assertFalse((boolean) gui("parseJsonBool", "{\"isLocked\":\"true\"}", "isLocked"));
    }

    @Test
    void objectsAndRepliesAreCutAtTheirOwnEnd() throws Exception {
        // Braces are counted, so the object ends at the brace matching its own opening one. The
        // inner {"b":1} stays inside it, and the later "z" entry is left out.
        assertEquals("{\"a\":{\"b\":1}}", gui("extractJsonObject", "{\"usage\":{\"a\":{\"b\":1}},\"z\":{}}", "usage"));
        // A key whose value is not an object gives null.
        assertNull(gui("extractJsonObject", "{\"usage\":7}", "usage"));
        // Spaces around the colon are allowed, the escapes \" \n \t \\ are decoded, and the
        // leading space inside the quotes is trimmed.
        assertEquals("say \"hi\"\n\tnow\\", gui("extractGroqContent", "{\"content\" : \" say \\\"hi\\\"\\n\\tnow\\\\\"}"));
        // A null content reads as an empty string, whereas the tip reader below returns null for a
        // non-string value.
        assertEquals("", gui("extractGroqContent", "{\"content\":null}"));
        // The trailing spaces inside the string are trimmed, and the escaped quotes are decoded.
        assertEquals("tip \"x\"", call(AutoTipEngine.class, null, "extractJsonString", "{\"tip\": \"tip \\\"x\\\"  \"}", "tip"));
        assertNull(call(AutoTipEngine.class, null, "extractJsonString", "{\"tip\":false}", "tip"));
    }

    @Test
    void activationRepliesNeedALiteralTrue() throws Exception {
        TokenEntryScreen s = new TokenEntryScreen();
        assertTrue((boolean) call(TokenEntryScreen.class, s, "jsonBoolean", "{\"ok\": true}", "ok"));
        assertFalse((boolean) call(TokenEntryScreen.class, s, "jsonBoolean", "{\"ok\":\"true\"}", "ok"));
        // An unterminated string value gives null instead of the partial text.
        assertNull(call(TokenEntryScreen.class, s, "jsonField", "{\"tier\":\"pro", "tier"));
    }

    @Test
    void resetTimesAndTiers() throws Exception {
        // 3,725,000 ms is 1 h 2 m 5 s; once hours are shown, the seconds are dropped. 65,000 ms is
        // 1 m 5 s, and 0 gives "soon".
        assertEquals("1h 2m", gui("formatMs", 3_725_000L));
        assertEquals("1m 5s", gui("formatMs", 65_000L));
        assertEquals("soon", gui("formatMs", 0L));
        assertTrue(BraroTroClient.isPaidTier("advanced"));
        assertFalse(BraroTroClient.isPaidTier("free"));
        assertFalse(BraroTroClient.isPaidTier(null));
    }
}
