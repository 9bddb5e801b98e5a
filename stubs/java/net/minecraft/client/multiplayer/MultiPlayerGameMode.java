// Stand-in for the game: the local player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final GameType mode;

    public MultiPlayerGameMode(GameType mode) { this.mode = mode; }

    public GameType getPlayerMode() { return mode; }
}
