package net.minecraft.world.level;

/**
 * Stand-in for the game's GameType, written from this project's calls alone: the game modes.
 */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() {
        return this == CREATIVE;
    }
}
