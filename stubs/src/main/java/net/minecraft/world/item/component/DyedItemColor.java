package net.minecraft.world.item.component;

/**
 * Stand-in for the game's DyedItemColor, written from this project's calls alone (see stubs/README.md):
 * the color leather armor is dyed.
 */
public record DyedItemColor(int rgb) {
}
