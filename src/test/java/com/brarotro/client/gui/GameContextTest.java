/*
 * Builds a game state by hand and checks that the context text contains each expected line and
 * leaves out the dirt stack. The state has a named player at the origin facing east, a server
 * address and scoreboard title, a worn enchanted sword, inventory items, an effect, night with
 * thunder and low light, blocks around and under the player, and three entities.
 */
package com.brarotro.client.gui;

import static com.brarotro.client.ModHarness.mc;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.scores.Objective;
import org.junit.jupiter.api.Test;

/** Job 12: every part of the game context is read from the game state and worded by its rules. */
class GameContextTest {
    @Test
    void contextReadsTheGameState() {
        // Sets the level and player directly, without starting the mod or entering a world.
        ClientLevel level = mc.level = new ClientLevel();
        AbstractClientPlayer p = mc.player = new AbstractClientPlayer(new GameProfile("Steve"));
        p.setPos(0.5, 64, 0.5);
        // A yaw of -90 is worded "East (+X)".
        p.yRot = -90;
        level.entities.add(p);
        mc.currentServer = new ServerData("mc.hypixel.net");
        // The leading § formatting code is stripped, leaving "[BED WARS]".
        level.scoreboard.objectives.add(new Objective("\u00a7eBED WARS"));

        ItemStack sword = new ItemStack("Diamond Sword", 1);
        // 250 − 220 leaves 30 durability, and 30/250 is 12%, which adds the low-durability
        // warning.
        sword.maxDamage = 250;
        sword.damage = 220;
        sword.enchantments.levels.put(new Holder<>(new Enchantment(Component.literal("Sharpness")), null), 5);
        p.equipment.put(EquipmentSlot.MAINHAND, sword);
        p.getInventory().items[0] = new ItemStack("Bread", 3);
        p.getInventory().items[10] = new ItemStack("Ender Pearl", 2);
        p.getInventory().items[11] = new ItemStack("Dirt", 64);
        // 600 ticks at 20 a second is 30 s, and amplifier 1 is shown as level 2.
        p.effects.add(new MobEffectInstance(new Holder<>(new MobEffect("effect.minecraft.night_vision"), null), 600, 1));

        // 38,000 is 24,000 + 14,000, giving tick 14000 of day 2 and the evening/night wording. Day
        // index 1 gives the Waning Gibbous moon.
        level.dayTime = 38_000;
        level.thundering = true;
        // The light level is the higher of sky 3 and block 5, which is 5. That value is the one
        // flagged as low.
        level.skyLight = 3;
        level.blockLight = 5;
        level.blocks.put(new BlockPos(0, 63, 0), new Block("Grass Block"));
        level.blocks.put(new BlockPos(1, 64, 0), new Block("Stone"));
        mc.hitResult = new BlockHitResult(new BlockPos(1, 64, 0));
        Monster zombie = new Monster("Zombie");
        // Each distance is measured from the player at (0.5, 64, 0.5): the zombie is 5.0 m away,
        // the cow 8.0 m and Alex 10.0 m. A player is listed without the hostile or passive tag.
        zombie.setPos(5.5, 64, 0.5);
        Animal cow = new Animal("Cow");
        cow.setPos(0.5, 64, 8.5);
        AbstractClientPlayer alex = new AbstractClientPlayer(new GameProfile("Alex"));
        alex.setPos(10.5, 64, 0.5);
        level.entities.addAll(java.util.List.of(zombie, cow, alex));

        String ctx = MilesGUI.buildGameContext();
        for (String line : new String[] {
                "Tier: free", "Server: Hypixel (mc.hypixel.net) | Ping: 0ms", "Game Mode: BedWars",
                "Username: Steve", "Health: 20.0/20.0", "Hunger: 20/20 | Saturation: 5.0",
                "Main Hand: Diamond Sword [dur 30/250 (12%)] \u26a0 LOW DURABILITY {Sharpness 5}",
                "Helmet: (empty)", "[1]* Bread x3", "\u2022 Ender Pearl x2",
                "\u2022 night vision (Lvl 2) \u2014 30s remaining", "Dimension: overworld",
                "Position: X=0, Y=64, Z=0", "Facing: East (+X) | Pitch: 0.0\u00b0 (level)", "Biome: plains",
                "Light: 5 (sky=3, block=5) | Sheltered", "WARNING: Low light", "Time: evening/night (tick 14000, day 2)",
                "Moon Phase: Waning Gibbous", "Weather: Thunderstorm", "Looking at: Stone at (1,64,0)",
                "Block below feet: Grass Block", "\u2022 Zombie [hostile] \u2014 5.0m HP:20.0/20.0",
                "\u2022 Cow [passive] \u2014 8.0m", "\u2022 Alex (10.0m)", "[BED WARS]" })
            assertTrue(ctx.contains(line), "missing \"" + line + "\" in\n" + ctx);
        // The dirt stack in inventory slot 11 must not appear anywhere in the context.
        assertTrue(!ctx.contains("Dirt"), ctx);
    }
}
