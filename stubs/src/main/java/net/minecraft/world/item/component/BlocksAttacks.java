package net.minecraft.world.item.component;

/**
 * Stand-in for the game's BlocksAttacks, written from this project's calls alone: the data of an item
 * that blocks attacks when raised (a shield). The project only asks whether a stack has it.
 */
public record BlocksAttacks() {
}
