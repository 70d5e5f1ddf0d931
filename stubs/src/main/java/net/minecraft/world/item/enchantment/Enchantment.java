package net.minecraft.world.item.enchantment;

/**
 * Stand-in for the game's Enchantment, written from this project's calls alone (see stubs/README.md).
 */
public class Enchantment {

}
