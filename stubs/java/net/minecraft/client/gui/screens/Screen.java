// Stand-in for the game: a screen. The game sizes it and calls init() each time it is shown; clicks
// go to its widgets in order, Escape closes it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        init();
    }

    protected void init() {}

    public void tick() {}

    public boolean isPauseScreen() { return true; }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0x90101010);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Renderable r : renderables) r.render(g, mouseX, mouseY, partialTick);
    }

    public boolean mouseClicked(double mx, double my, int button) {
        for (GuiEventListener c : children) if (c.mouseClicked(mx, my, button)) return true;
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) { return false; }

    /**
     * This stub handles only Escape, whereas the game's Screen also passes keys to its focused
     * widget and moves focus with Tab.
     */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key != 256) return false;
        onClose();
        return true;
    }

    /**
     * Typed characters reach no widget in this stub, whereas the game's Screen hands them to the
     * focused one.
     */
    public boolean charTyped(char c, int modifiers) { return false; }

    public void onClose() { minecraft.setScreen(null); }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public <T extends GuiEventListener> T addRenderableWidget(T widget) {
        if (widget instanceof Renderable r) renderables.add(r);
        return addWidget(widget);
    }
}
