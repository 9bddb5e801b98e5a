// Stand-in for the game: an item's enchantments and their levels.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Set;

import net.minecraft.core.Holder;

public class ItemEnchantments {
    /**
     * Public and mutable here; the game's ItemEnchantments is immutable.
     */
    public final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels = new Object2IntLinkedOpenHashMap<>();

    public boolean isEmpty() { return levels.isEmpty(); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return levels.object2IntEntrySet(); }
}
