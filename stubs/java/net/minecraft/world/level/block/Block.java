// Stand-in for the game: a kind of block, by name.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;

public class Block {
    public static final Block AIR = new Block("Air");
    private final String name;

    public Block(String name) { this.name = name; }

    public Component getName() { return Component.literal(name); }
}
