package net.minecraft.util;

/**
 * Stand-in for the game's FormattedCharSequence, written from this project's calls alone: one line of
 * text laid out by the font, kept as its plain characters.
 */
public record FormattedCharSequence(String text) {
}
