package net.minecraft.world;

/**
 * Stand-in for the game's InteractionHand, written from this project's calls alone (see stubs/README.md).
 */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND;
}
