// Stand-in for the game: a one-line text field. A click inside focuses it; typed characters go in
// only while it is focused; Backspace deletes the last one; Enter is left to the screen. It draws
// the end of its value that fits its width.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true, visible = true, focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setValue(String v) { value = v.length() > maxLength ? v.substring(0, maxLength) : v; }
    public void setMaxLength(int max) { maxLength = max; setValue(value); }
    public void setBordered(boolean b) { bordered = b; }
    public void setVisible(boolean v) { visible = v; }
    public void setFocused(boolean f) { focused = f; }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !isMouseOver(mx, my)) return false;
        focused = true;
        return true;
    }

    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!visible || !focused || key != 259) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override public boolean charTyped(char c, int modifiers) {
        if (!visible || !focused || c < ' ' || c == 127 || c == '\u00a7') return false;
        if (value.length() < maxLength) value += c;
        return true;
    }

    @Override public void render(GuiGraphics g, int mx, int my, float pt) {
        if (!visible) return;
        if (bordered) {
            g.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
            g.fill(x, y, x + width, y + height, 0xFF000000);
        }
        boolean cursor = focused && System.currentTimeMillis() / 300 % 2 == 0;
        // Only the end of the value that fits the field's width, with room for the cursor.
        int room = bordered ? width - 8 : width, start = 0;
        while (start < value.length() && font.width(value.substring(start) + "_") > room) start++;
        g.drawString(font, value.substring(start) + (cursor ? "_" : ""), bordered ? x + 4 : x, bordered ? y + (height - 8) / 2 : y, 0xFFE0E0E0);
    }
}
