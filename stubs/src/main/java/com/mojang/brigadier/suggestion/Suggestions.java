package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Stand-in for Brigadier's Suggestions, written from this project's calls alone: the completions, in order.
 */
public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }
}
