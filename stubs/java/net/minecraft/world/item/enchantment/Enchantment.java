// Stand-in for the game: an enchantment, by its shown name.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description) {}
