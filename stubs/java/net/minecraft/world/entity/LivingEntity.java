// Stand-in for the game: an entity with health, effects and equipment; its death posts
// LivingDeathEvent.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    public float health = 20f, maxHealth = 20f, absorption;
    public final List<MobEffectInstance> effects = new ArrayList<>();
    public final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(String name) { super(name); }

    public float getHealth()            { return health; }
    public float getMaxHealth()         { return maxHealth; }
    public float getAbsorptionAmount()  { return absorption; }
    public Collection<MobEffectInstance> getActiveEffects() { return effects; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem()  { return getItemBySlot(EquipmentSlot.OFFHAND); }

    /**
     * Sets health to 0 and posts the event; the game leaves health to damage and halts death when
     * the event is cancelled.
     */
    public void die(DamageSource source) {
        health = 0f;
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }
}
