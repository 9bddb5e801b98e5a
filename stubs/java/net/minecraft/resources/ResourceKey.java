// Stand-in for the game: the key of a registry entry.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {}
