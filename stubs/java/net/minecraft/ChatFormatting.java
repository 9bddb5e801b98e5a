// Stand-in for the game: removes the section-sign formatting codes from a text.
package net.minecraft;

public class ChatFormatting {
    public static String stripFormatting(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
