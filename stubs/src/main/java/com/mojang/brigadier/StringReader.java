package com.mojang.brigadier;

/**
 * Stand-in for Brigadier's StringReader, written from this project's calls alone: a cursor over the
 * text being parsed.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public String getRemaining() {
        return string.substring(cursor);
    }
}
