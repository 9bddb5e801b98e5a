// Stand-in for the NeoForge loader: posted when a screen has been initialised.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        protected Init(Screen screen) { super(screen); }

        /** Adds a widget to the screen: it receives clicks and is drawn. */
        public void addListener(GuiEventListener listener) { getScreen().addRenderableWidget(listener); }

        public static class Post extends Init {
            public Post(Screen screen) { super(screen); }
        }
    }
}
