package net.minecraft.world.item;

/**
 * Stand-in for the game's ArmorStandItem, written from this project's calls alone: an armor stand, placed as an entity, not a block.
 */
public class ArmorStandItem extends Item {
}
