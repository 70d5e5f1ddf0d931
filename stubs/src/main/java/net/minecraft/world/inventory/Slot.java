package net.minecraft.world.inventory;

/**
 * Stand-in for the game's Slot, written from this project's calls alone (see stubs/README.md).
 * A slot of a container screen: its index in the menu and its place on the screen.
 */
public class Slot {
    public int index;
    public final int x;
    public final int y;

    // The slot's place in its container; index is its place in the menu (set when a menu adds it).
    private final int slot;

    public Slot(int index, int x, int y) {
        this.index = index;
        this.slot = index;
        this.x = x;
        this.y = y;
    }

    /** The container this slot shows a place of, or null for a slot that only has a place on screen. */
    public net.minecraft.world.Container container;

    public Slot(net.minecraft.world.Container container, int index, int x, int y) {
        this(index, x, y);
        this.container = container;
    }

    public net.minecraft.world.item.ItemStack getItem() {
        return container == null ? net.minecraft.world.item.ItemStack.EMPTY : container.getItem(slot);
    }

    public void set(net.minecraft.world.item.ItemStack stack) {
        if (container != null) container.setItem(slot, stack);
    }

    /** The slot's place in its container. */
    public int getContainerSlot() {
        return slot;
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }
}
