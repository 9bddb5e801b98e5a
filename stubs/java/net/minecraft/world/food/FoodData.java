// Stand-in for the game: a player's hunger.
package net.minecraft.world.food;

public class FoodData {
    public int foodLevel = 20;
    public float saturationLevel = 5f;

    public int getFoodLevel()         { return foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
}
