// Stand-in for the game: a biome; its name is the key of its holder.
package net.minecraft.world.level.biome;

public class Biome {}
