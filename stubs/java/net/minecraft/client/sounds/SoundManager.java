// Stand-in for the game: no audio device: a played sound's name is written to standard output.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
        System.out.println("[sound] " + sound.sound().name()
                + " volume " + sound.volume() + " pitch " + sound.pitch());
    }
}
