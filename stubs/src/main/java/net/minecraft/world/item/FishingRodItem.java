package net.minecraft.world.item;

/**
 * Stand-in for the game's FishingRodItem, written from this project's calls alone: a fishing rod, cast and reeled in with a use.
 */
public class FishingRodItem extends Item {
}
