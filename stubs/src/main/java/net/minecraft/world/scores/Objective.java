package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's Objective, written from this project's calls alone: a named score column.
 */
public record Objective(String name, Component displayName) {

    // --- ScoreboardEditModule ---
    public Component getDisplayName() {
        return displayName;
    }

    /** The objective's own number format, or the fallback; objectives here carry none of their own. */
    public net.minecraft.network.chat.numbers.NumberFormat getNumberFormatOr(net.minecraft.network.chat.numbers.NumberFormat fallback) {
        return fallback;
    }
}
