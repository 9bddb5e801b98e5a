// Stand-in for the game: the two kinds of light.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
