// Stand-in for the game: a stack of items; damageable when maxDamage is above 0.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("Air", 0);

    private final String name;
    public int count, maxDamage, damage;
    public final ItemEnchantments enchantments = new ItemEnchantments();

    public ItemStack(String name, int count) { this.name = name; this.count = count; }

    public boolean isEmpty()             { return count <= 0; }
    /**
     * Gives the bare name; the game's getDisplayName wraps the name in square brackets with a
     * hover.
     */
    public Component getDisplayName()    { return Component.literal(name); }
    public int getCount()                { return count; }
    public boolean isEnchanted()         { return !enchantments.isEmpty(); }
    public boolean isDamageableItem()    { return maxDamage > 0; }
    public int getMaxDamage()            { return maxDamage; }
    public int getDamageValue()          { return damage; }
    public ItemEnchantments getEnchantments() { return enchantments; }
}
