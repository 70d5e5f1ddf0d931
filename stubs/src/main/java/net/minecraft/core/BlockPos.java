package net.minecraft.core;

/**
 * Stand-in for the game's BlockPos, written from this project's calls alone (see stubs/README.md).
 */
public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos above(int n) {
        return offset(0, n, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos below(int n) {
        return offset(0, -n, 0);
    }

    public BlockPos north() {
        return offset(0, 0, -1);
    }

    public BlockPos south() {
        return offset(0, 0, 1);
    }

    public BlockPos west() {
        return offset(-1, 0, 0);
    }

    public BlockPos east() {
        return offset(1, 0, 0);
    }

    /** This position as one that never moves: itself (a MutableBlockPos copies). */
    public BlockPos immutable() {
        return this;
    }

    /** A movable copy of this position. */
    public MutableBlockPos mutable() {
        return new MutableBlockPos().set(getX(), getY(), getZ());
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public static BlockPos containing(net.minecraft.world.phys.Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    /** A position that can be moved, reused while walking many blocks. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos setY(int y) {
            return set(getX(), y, getZ());
        }

        public MutableBlockPos set(int x, int y, int z) {
            setCoordinates(x, y, z);
            return this;
        }

        /** Moves to the block holding the point (CelestialWeatherModule). */
        public MutableBlockPos set(double x, double y, double z) {
            return set((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        /** Moves this position by the given steps. */
        public MutableBlockPos move(int dx, int dy, int dz) {
            return set(getX() + dx, getY() + dy, getZ() + dz);
        }

        /** A fixed copy of where this position is now. */
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }

    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    /** Every position in the box between the two corners, corners included. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        java.util.List<BlockPos> all = new java.util.ArrayList<>();
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                    all.add(new BlockPos(x, y, z));
        return all;
    }

    // --- packing into one long (ServerLarpModule): 26 bits x, 26 bits z, 12 bits y ---
    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    // --- the coordinates of a packed position (ChunkScannerModule, BetterSusChunkModule) ---
    public static int getX(long packed) {
        return (int) (packed >> 38);
    }

    public static int unpackLongY(long packed) {
        return (int) (packed << 52 >> 52);
    }

    public static int getZ(long packed) {
        return (int) (packed << 26 >> 38);
    }

    public BlockPos offset(Vec3i by) {
        return offset(by.getX(), by.getY(), by.getZ());
    }

    /** The same column at height {@code y}. */
    public BlockPos withY(int y) {
        return new BlockPos(getX(), y, getZ());
    }
}
