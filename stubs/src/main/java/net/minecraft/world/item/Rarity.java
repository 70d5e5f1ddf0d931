package net.minecraft.world.item;

/**
 * Stand-in for the game's Rarity, written from this project's calls alone: how rare an item is, which
 * colours its name.
 */
public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
