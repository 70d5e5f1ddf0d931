package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's Container, written from this project's calls alone (see stubs/README.md).
 * A fixed number of item slots.
 */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** Empties every slot. */
    void clear();
}
