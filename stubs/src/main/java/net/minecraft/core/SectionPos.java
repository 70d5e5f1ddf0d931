package net.minecraft.core;

/**
 * Stand-in for the game's SectionPos (a 16-block cube packed into a long: x 22 bits, z 22 bits, y 20 bits).
 * Written from this project's calls alone.
 */
public final class SectionPos {
    private SectionPos() {}

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }

    public static int x(long packed) {
        return (int) (packed << 0 >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }

    // --- one section as a value (the light scanners) ---
    private int sectionX, sectionY, sectionZ;

    private SectionPos(int x, int y, int z) {
        this.sectionX = x;
        this.sectionY = y;
        this.sectionZ = z;
    }

    /** The section at section coordinates (block coordinates shifted right by 4). */
    public static SectionPos from(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public int minBlockX() {
        return sectionX << 4;
    }

    public int minBlockY() {
        return sectionY << 4;
    }

    public int minBlockZ() {
        return sectionZ << 4;
    }
}
