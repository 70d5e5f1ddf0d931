package com.mojang.brigadier.suggestion;

/**
 * Stand-in for Brigadier's Suggestion, written from this project's calls alone: one completion's text.
 */
public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
