package net.minecraft.world.item;

/**
 * Stand-in for the game's ItemDisplayContext, written from this project's calls alone: where an item
 * is drawn.
 */
public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED;

    /** Whether the item is held in the left hand (HandModelModule). */
    public boolean leftHand() {
        return this == FIRST_PERSON_LEFT_HAND || this == THIRD_PERSON_LEFT_HAND;
    }
}
