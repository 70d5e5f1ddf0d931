package net.minecraft.world.item;

/**
 * Stand-in for the game's Item, written from this project's calls alone (see stubs/README.md).
 */
public class Item {

    /** How many of this item fit in one stack. */
    public int getMaxCount() {
        return 64;
    }
}
