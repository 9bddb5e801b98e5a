// Stand-in for the game: a player's abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
