package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the game's Direction, written from this project's calls alone.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** The horizontal direction a quarter turn clockwise seen from above; up and down have none. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** The direction's index: down, up, north, south, west, east from 0. */
    public int getId() {
        return ordinal();
    }

    public enum Axis {
        X, Y, Z
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }

    /** The direction closest to the vector (x, y, z): the one its steps line up with best. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH; // a zero vector
        double bestDot = 0;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    // --- ChestBlock ---
    /** The horizontal direction a quarter turn to the left; up and down stay. */
    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }
}
