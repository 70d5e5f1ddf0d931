package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's PlayerScoreEntry, written from this project's calls alone: one line of an
 * objective, its owner, shown name (null for the owner's own) and value.
 */
public record PlayerScoreEntry(String owner, int value, Component display) {
    /** The owner as shown: the display name when set, else the owner's name. */
    public Component ownerName() {
        return display != null ? display : Component.literal(owner);
    }

    /** Owners starting with '#' are kept off the display. */
    public boolean isHidden() {
        return owner.startsWith("#");
    }

    // --- ScoreboardEditModule ---
    /** The score's number as the format shows it. */
    public Component formatted(net.minecraft.network.chat.numbers.NumberFormat format) {
        return format.format(value);
    }
}
