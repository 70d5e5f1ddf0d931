package net.minecraft.world.item;

/**
 * Stand-in for the game's Item, written from this project's calls alone (see stubs/README.md).
 */
public class Item {
}
