// Stand-in for the game: the world's scoreboard.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Scoreboard {
    public final List<Objective> objectives = new ArrayList<>();

    public Collection<Objective> getObjectives() { return objectives; }
}
