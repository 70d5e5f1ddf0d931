package net.minecraft.world.level.block.state.properties;

/**
 * Stand-in for the game's ChestType, written from this project's calls alone: a chest alone, or the
 * left or right half of a double chest.
 */
public enum ChestType {
    SINGLE, LEFT, RIGHT
}
