package net.minecraft.world;

/**
 * Stand-in for the game's InteractionResult, written from this project's calls alone: how a click
 * with an item went.
 */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** Whether the click did something (the hand swings). */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
