package net.minecraft.world.food;

/**
 * Stand-in for the game's FoodData (a player's hunger), written from this project's calls alone.
 */
public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    // --- whether the player can eat (AutoEatModule) ---
    public boolean needsFood() {
        return foodLevel < 20;
    }

    /** Eating adds the food's nutrition, up to full. */
    public void eat(FoodProperties food) {
        foodLevel = Math.min(20, foodLevel + food.nutrition());
    }
}
