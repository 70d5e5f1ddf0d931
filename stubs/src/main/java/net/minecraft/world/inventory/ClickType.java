package net.minecraft.world.inventory;

/**
 * Stand-in for the game's ClickType, written from this project's calls alone (see stubs/README.md).
 * How a slot of a container menu was clicked.
 */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
