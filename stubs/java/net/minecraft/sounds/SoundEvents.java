// Stand-in for the game: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static final SoundEvent UI_TOAST_IN           = new SoundEvent("ui.toast.in");
    public static final SoundEvent UI_TOAST_OUT          = new SoundEvent("ui.toast.out");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");
    /**
     * Key is null, so unwrapKey is empty, unlike the game's.
     */
    public static final Holder<SoundEvent> UI_BUTTON_CLICK  = new Holder<>(new SoundEvent("ui.button.click"), null);
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = new Holder<>(new SoundEvent("block.note_block.pling"), null);
}
