package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/**
 * Stand-in for the game's Rotation, written from this project's calls alone: a quarter-turn count
 * about the vertical axis.
 */
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    private static final Direction[] AROUND = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /** The direction turned clockwise by this many quarter turns; up and down stay. */
    public Direction rotate(Direction direction) {
        for (int i = 0; i < 4; i++) {
            if (AROUND[i] == direction) return AROUND[(i + ordinal()) % 4];
        }
        return direction;
    }
}
