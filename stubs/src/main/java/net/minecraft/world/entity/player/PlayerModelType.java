package net.minecraft.world.entity.player;

/**
 * Stand-in for the game's PlayerModelType, written from this project's calls alone: the wide or slim
 * arms of a player skin.
 */
public enum PlayerModelType {
    SLIM,
    WIDE
}
