// Stand-in for the game: a namespaced id such as minecraft:overworld.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public String getPath() { return path; }
}
