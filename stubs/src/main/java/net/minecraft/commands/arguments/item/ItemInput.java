package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's ItemInput, written from this project's calls alone: an item as typed in a
 * command, with the components typed after it, made into stacks.
 */
public record ItemInput(Item item, java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> components) {
    /** A stack of {@code count} carrying the components; with {@code checkSize}, more than the item stacks to fails. */
    @SuppressWarnings("unchecked")
    public ItemStack createStack(int count, boolean checkSize) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item, count);
        components.forEach((type, value) -> stack.set((net.minecraft.core.component.DataComponentType<Object>) type, value));
        if (checkSize && count > stack.getMaxStackSize()) {
            throw new CommandSyntaxException("Can't give more than " + stack.getMaxStackSize() + " of " + item);
        }
        return stack;
    }
}
