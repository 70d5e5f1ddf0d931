package net.minecraft.world.entity.player;

/**
 * Stand-in for the game's PlayerModelPart (the skin layers a player can show or hide), written from this
 * project's calls alone.
 */
public enum PlayerModelPart {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT
}
