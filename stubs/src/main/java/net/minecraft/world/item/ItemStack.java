package net.minecraft.world.item;

/**
 * Stand-in for the game's ItemStack, written from this project's calls alone (see stubs/README.md).
 */
public final class ItemStack {
}
