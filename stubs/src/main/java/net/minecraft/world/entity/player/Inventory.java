package net.minecraft.world.entity.player;

/**
 * Stand-in for the game's Inventory, written from this project's calls alone (see stubs/README.md).
 * The player's inventory: which of the nine hotbar slots is selected.
 */
public class Inventory {
    private int selected;

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }
}
