// Stand-in for the NeoForge loader: a key event posted by the stand-in game (GLFW codes).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key, action;

        public Key(int key, int action) { this.key = key; this.action = action; }

        public int getKey()    { return key; }
        public int getAction() { return action; }
    }
}
