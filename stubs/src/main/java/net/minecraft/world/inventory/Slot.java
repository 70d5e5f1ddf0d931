package net.minecraft.world.inventory;

/**
 * Stand-in for the game's Slot, written from this project's calls alone (see stubs/README.md).
 * A slot of a container screen: its index in the menu and its place on the screen.
 */
public class Slot {
    public int index;
    public final int x;
    public final int y;

    public Slot(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }
}
