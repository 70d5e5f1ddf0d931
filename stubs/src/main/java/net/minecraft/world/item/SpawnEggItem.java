package net.minecraft.world.item;

/**
 * Stand-in for the game's SpawnEggItem, written from this project's calls alone: a spawn egg, which makes a mob where it is used.
 */
public class SpawnEggItem extends Item {
}
