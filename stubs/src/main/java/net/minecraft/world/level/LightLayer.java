package net.minecraft.world.level;

/**
 * Stand-in for the game's LightLayer, written from this project's calls alone: the two kinds of light,
 * from the sky and from light-giving blocks.
 */
public enum LightLayer {
    SKY,
    BLOCK
}
