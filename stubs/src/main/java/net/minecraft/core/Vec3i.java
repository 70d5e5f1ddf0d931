package net.minecraft.core;

/**
 * Stand-in for the game's Vec3i (an integer position), written from this project's calls alone.
 */
public class Vec3i {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves this position; only a mutable position calls it. */
    protected Vec3i setCoordinates(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }

    public int getManhattanDistance(Vec3i other) {
        return Math.abs(other.getX() - x) + Math.abs(other.getY() - y) + Math.abs(other.getZ() - z);
    }

    /** "x, y, z". */
    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    /** Squared distance between the two positions. */
    public double distSqr(Vec3i other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance from the centre of this block to a point. */
    public double distToCenterSqr(net.minecraft.world.phys.Vec3 point) {
        double dx = x + 0.5 - point.x, dy = y + 0.5 - point.y, dz = z + 0.5 - point.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // --- one coordinate by axis (BlueprintModule) ---
    public int get(net.minecraft.core.Direction.Axis axis) {
        return switch (axis) {
            case X -> getX();
            case Y -> getY();
            case Z -> getZ();
        };
    }
}
