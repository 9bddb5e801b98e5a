// Stand-in for the game: a player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;

public class Player extends LivingEntity {
    public int experienceLevel;
    public float experienceProgress;
    private final GameProfile profile;
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();

    /**
     * Takes only the profile; the game's constructor also needs a level, position and rotation.
     */
    public Player(GameProfile profile) {
        super(profile.getName());
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return profile; }
    public FoodData getFoodData()       { return foodData; }
    public Abilities getAbilities()     { return abilities; }
    public Inventory getInventory()     { return inventory; }
}
