package net.minecraft.world.item;

/**
 * Stand-in for the game's ArrowItem, written from this project's calls alone (see stubs/README.md).
 */
public class ArrowItem extends Item {
}
