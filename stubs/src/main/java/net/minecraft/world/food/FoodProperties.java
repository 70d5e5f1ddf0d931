package net.minecraft.world.food;

/**
 * Stand-in for the game's FoodProperties data component, written from this project's calls alone: the
 * hunger and saturation eating an item gives, and whether it can be eaten when not hungry.
 */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
