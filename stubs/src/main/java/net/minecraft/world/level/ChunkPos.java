package net.minecraft.world.level;

/**
 * Stand-in for the game's ChunkPos (a chunk column), written from this project's calls alone.
 */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int x() {
        return x;
    }

    public int z() {
        return z;
    }

    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public long pack() {
        return pack(x, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(pack());
    }

    // --- distances and block bounds (ChunkScanner and the ESP modules) ---
    /** The larger of the x and z chunk distances to another chunk. */
    public int getChessboardDistance(ChunkPos other) {
        return Math.max(Math.abs(x - other.x), Math.abs(z - other.z));
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    // --- packed keys (ChunkScannerModule, BetterSusChunkModule) ---
    /** The same key as {@link #pack(int, int)}. */
    public static long asLong(int x, int z) {
        return pack(x, z);
    }

    // --- packed chunk keys (PlayerBypassModule) ---
    /** The x of a chunk key made by pack. */
    public static int getX(long packed) {
        return (int) packed;
    }

    /** The z of a chunk key made by pack. */
    public static int getZ(long packed) {
        return (int) (packed >>> 32);
    }
}
