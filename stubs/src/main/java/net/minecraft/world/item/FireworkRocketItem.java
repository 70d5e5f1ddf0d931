package net.minecraft.world.item;

/**
 * Stand-in for the game's FireworkRocketItem, written from this project's calls alone (see stubs/README.md).
 */
public class FireworkRocketItem extends Item {
}
