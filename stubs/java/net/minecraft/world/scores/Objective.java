// Stand-in for the game: a scoreboard objective.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class Objective {
    private final Component displayName;

    public Objective(String displayName) { this.displayName = Component.literal(displayName); }

    public Component getDisplayName() { return displayName; }
}
