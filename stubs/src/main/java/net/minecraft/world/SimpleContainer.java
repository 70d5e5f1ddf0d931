package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's SimpleContainer, written from this project's calls alone (see stubs/README.md).
 * A container that just holds its stacks.
 */
public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length) items[slot] = stack;
    }

    @Override
    public void clear() {
        Arrays.fill(items, ItemStack.EMPTY);
    }
}
