package net.minecraft.world.level;

/**
 * Stand-in for the game's BaseSpawner, written from this project's calls alone (see stubs/README.md).
 * A spawner works only while a player is within its required range.
 */
public abstract class BaseSpawner {
    private int requiredPlayerRange = 16;

    /** Whether a player at this squared distance from the spawner keeps it working. */
    public boolean isNearPlayer(double distanceSqr) {
        return distanceSqr <= (double) requiredPlayerRange * requiredPlayerRange;
    }
}
