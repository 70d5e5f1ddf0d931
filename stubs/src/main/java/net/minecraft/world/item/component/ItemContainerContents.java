package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's ItemContainerContents, written from this project's calls alone: the stacks
 * a container item (a shulker box) holds.
 */
public record ItemContainerContents(List<ItemStack> items) {
    /** Copies the stacks into the list, slot by slot, as far as it reaches. */
    public void copyInto(List<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    /** The stacks that aren't empty. */
    public java.util.stream.Stream<ItemStack> streamNonEmpty() {
        return items.stream().filter(stack -> !stack.isEmpty());
    }
}
