package net.minecraft.world.level.dimension;

/**
 * Stand-in for the game's DimensionType, written from this project's calls alone (see stubs/README.md):
 * what kind of dimension a level is.
 *
 * @param hasSkyLight  whether the dimension has a sky that lights it
 * @param hasFixedTime whether its time of day stands still
 */
public record DimensionType(boolean hasSkyLight, boolean hasFixedTime) {
    /** The overworld's kind: a sky, and time that moves. */
    public static final DimensionType OVERWORLD = new DimensionType(true, false);
    /** The nether's kind: no sky, fixed time. */
    public static final DimensionType NETHER = new DimensionType(false, true);

    /** The end's kind: no sky light, fixed time. */
    public static final DimensionType END = new DimensionType(false, true);
}
