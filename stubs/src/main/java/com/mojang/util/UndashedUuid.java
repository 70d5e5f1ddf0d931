package com.mojang.util;

import java.util.UUID;

/**
 * Stand-in for the game's UndashedUuid, written from this project's calls alone: reads a UUID
 * written with or without its dashes.
 */
public final class UndashedUuid {
    private UndashedUuid() {
    }

    public static UUID fromStringLenient(String text) {
        if (text.indexOf('-') >= 0) return UUID.fromString(text);
        if (text.length() != 32) throw new IllegalArgumentException("Not a UUID: " + text);
        return UUID.fromString(text.substring(0, 8) + "-" + text.substring(8, 12) + "-" + text.substring(12, 16)
            + "-" + text.substring(16, 20) + "-" + text.substring(20));
    }
}
