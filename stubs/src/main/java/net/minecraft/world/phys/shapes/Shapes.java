package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/**
 * Stand-in for the game's Shapes, written from this project's calls alone.
 */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private Shapes() {}

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A shape of one box. */
    public static VoxelShape create(AABB box) {
        return new VoxelShape(box);
    }

    /** Whether some point is in the join of the two shapes: in both, in only one, as the operation says. */
    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        AABB a = first.bounds(), b = second.bounds();
        boolean overlap = a != null && b != null && a.intersects(b);
        return op.apply(true, true) && overlap
            || op.apply(true, false) && a != null && !(b != null && covers(b, a))
            || op.apply(false, true) && b != null && !(a != null && covers(a, b));
    }

    private static boolean covers(AABB outer, AABB inner) {
        return outer.minX <= inner.minX && outer.minY <= inner.minY && outer.minZ <= inner.minZ
            && outer.maxX >= inner.maxX && outer.maxY >= inner.maxY && outer.maxZ >= inner.maxZ;
    }
}
