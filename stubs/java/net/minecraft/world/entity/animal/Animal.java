// Stand-in for the game: a passive animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.LivingEntity;

public class Animal extends LivingEntity {
    public Animal(String name) { super(name); }
}
