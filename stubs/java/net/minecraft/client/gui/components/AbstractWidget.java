// Stand-in for the game: a widget with a position and a size.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    protected int x, y;
    protected final int width, height;

    protected AbstractWidget(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }

    /**
     * The game's active and visible checks are skipped here; only the rectangle counts.
     */
    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }
}
