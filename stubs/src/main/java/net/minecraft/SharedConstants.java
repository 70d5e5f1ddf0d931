package net.minecraft;

/**
 * Stand-in for the game's SharedConstants, written from this project's calls alone: the game's
 * version.
 */
public final class SharedConstants {
    private SharedConstants() {
    }

    /** The version this stand-in answers for: the newer API that 002 and 003 are written against. */
    public static WorldVersion getGameVersion() {
        return new WorldVersion("stand-in");
    }
}
