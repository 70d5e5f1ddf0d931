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
        X, Y, Z;

        /** X and Z lie flat; Y points up (KillEffectsModule). */
        public boolean isHorizontal() {
            return this != Y;
        }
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

    /** The horizontal direction a yaw faces: 0 south, 90 west, 180 north, 270 east. */
    public static Direction fromRotation(double yaw) {
        return new Direction[]{SOUTH, WEST, NORTH, EAST}[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    // --- sign along the axis, yaw and name (BlueprintModule, AutoTunnelModule) ---
    /** Whether the direction points along its axis (east, up, south) or against it. */
    public AxisDirection getAxisDirection() {
        return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }
    }

    /** The yaw a horizontal direction faces: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return switch (this) {
            case SOUTH -> 0f;
            case WEST -> 90f;
            case NORTH -> 180f;
            case EAST -> 270f;
            default -> 0f;
        };
    }

    /** The direction's name in lower case ("north"). */
    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The name as written in block states and commands: the same as {@link #getName} (CoordinatesModule). */
    public String getSerializedName() {
        return getName();
    }
}
