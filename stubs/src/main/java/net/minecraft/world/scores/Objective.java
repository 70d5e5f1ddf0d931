package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's Objective, written from this project's calls alone: a named score column.
 */
public record Objective(String name, Component displayName) {
}
