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

    // --- ServerLarpModule ---
    private int changes;

    /** Notes a change of the contents. */
    public void markDirty() {
        changes++;
    }

    public java.util.List<ItemStack> getHeldStacks() {
        return java.util.Arrays.asList(items);
    }

    /** Adds the stack into matching stacks, then empty slots; what doesn't fit comes back. */
    public ItemStack addStack(ItemStack stack) {
        ItemStack left = stack.copy();
        for (int i = 0; i < items.length && !left.isEmpty(); i++) {
            ItemStack slot = items[i];
            if (!slot.isEmpty() && slot.is(left.getItem()) && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(left.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                left.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !left.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = left.copy();
                left = ItemStack.EMPTY;
            }
        }
        markDirty();
        return left;
    }
}
