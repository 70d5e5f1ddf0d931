package net.minecraft.world.phys;

/**
 * Stand-in for the game's Vec3, written from this project's calls alone (see stubs/README.md).
 */
public class Vec3 {
    // --- coordinates (host) ---
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
