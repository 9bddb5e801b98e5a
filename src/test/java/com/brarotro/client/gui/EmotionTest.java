/*
 * Walks one player through game states in a world and reads the logo emotion after each tick.
 * Where two conditions hold at once, the order shows which wins. Flying beats night, being close
 * to a monster beats seeing it far off, lava and health 2 beat combat, health 6 beats plain
 * fighting, and low air in water beats all of these. Kills and the player's own death are then
 * posted as death events.
 */
package com.brarotro.client.gui;

import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarotro.client.ModHarness;
import com.brarotro.client.gui.LogoEmotionController.Emotion;

import java.io.File;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: the logo's emotion follows the game state through the ticks, first rule first. */
class EmotionTest {
    @TempDir File dir;

    /**
     * The emotion is worked out during a tick, so it is read only after one.
     */
    private static Emotion tick() {
        mc.tick();
        return LogoEmotionController.getEmotion();
    }

    @Test
    void emotionFollowsTheGameStateInPriorityOrder() throws Exception {
        ModHarness.startInWorld(dir);
        var p = mc.player;
        // With nothing notable going on, the emotion is BORED.
        assertEquals(Emotion.BORED, tick());

        p.crouching = true;
        assertEquals(Emotion.CURIOUS, tick());
        p.crouching = false;
        // Placing diamond ore and aiming at it gives EXCITED.
        mc.level.blocks.put(new BlockPos(2, 64, 0), new Block("Diamond Ore"));
        mc.hitResult = new BlockHitResult(new BlockPos(2, 64, 0));
        assertEquals(Emotion.EXCITED, tick());
        mc.hitResult = null;
        var overworld = mc.level.dimension;
        mc.level.dimension = new ResourceKey<>(new ResourceLocation("minecraft", "the_nether"));
        assertEquals(Emotion.CONFUSED, tick());
        mc.level.dimension = overworld;
        mc.level.dayTime = 14000;
        assertEquals(Emotion.SCARED, tick());
        // Flying while the night time is still set gives RELAXED, so flying outranks night.
        p.getAbilities().flying = true;
        assertEquals(Emotion.RELAXED, tick());
        p.getAbilities().flying = false;
        mc.level.dayTime = 0;

        // At 10.5 on X the zombie only counts as watched; moved to 3.5, it counts as a fight.
        Monster zombie = new Monster("Zombie");
        zombie.setPos(10.5, 64, 0.5);
        mc.level.entities.add(zombie);
        assertEquals(Emotion.WATCHING, tick());
        zombie.setPos(3.5, 64, 0.5);
        assertEquals(Emotion.FIGHTING, tick());
        p.inLava = true;
        assertEquals(Emotion.PANICKING, tick());
        p.inLava = false;
        p.health = 2f;
        // Health 2, with the zombie still close, also panics.
        assertEquals(Emotion.PANICKING, tick());
        p.health = 6f;
        // Health 6 with the zombie still close gives DETERMINED, so it outranks FIGHTING.
        assertEquals(Emotion.DETERMINED, tick());
        p.inWater = true;
        p.airSupply = 100;
        // An air supply of 100 in water gives DROWNING, despite the low health and the nearby
        // zombie.
        assertEquals(Emotion.DROWNING, tick());
        p.inWater = false;
        p.airSupply = 300;
        p.health = 20f;

        // Deaths are posted by the world's server, with its own copy of the player.
        Player server = new Player(p.getGameProfile());
        // The zombie is removed from the world, so the proximity rules no longer apply.
        mc.level.entities.remove(zombie);
        // A death with no attacker is not a kill by the player, so the emotion stays BORED.
        new Monster("Skeleton").die(new DamageSource(null));
        assertEquals(Emotion.BORED, tick());
        // The kill counts as the player's even though the attacker is a separate Player object
        // that shares the player's profile.
        zombie.die(new DamageSource(server));
        assertEquals(Emotion.CELEBRATING, tick());

        // The death of that copy of the player is taken as the player's own.
        server.die(new DamageSource(zombie));
        assertEquals(Emotion.SAD, tick());
    }
}
