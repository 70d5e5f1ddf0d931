package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/**
 * Stand-in for the game's VoxelShape: here one box (in block-local coordinates) or nothing.
 * Written from this project's calls alone.
 */
public class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    public AABB bounds() {
        return box;
    }

    public java.util.List<AABB> toAabbs() {
        return box == null ? java.util.List.of() : java.util.List.of(box);
    }

    /** The shape's highest coordinate along an axis. */
    public double max(net.minecraft.core.Direction.Axis axis) {
        AABB box = bounds();
        return switch (axis) {
            case X -> box.maxX;
            case Y -> box.maxY;
            case Z -> box.maxZ;
        };
    }

    /** Where the segment from {@code from} to {@code to} first meets this shape placed at {@code pos}, and on
     * which face; null when it misses. A segment starting inside hits where it starts. */
    public net.minecraft.world.phys.BlockHitResult clip(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to,
            net.minecraft.core.BlockPos pos) {
        if (isEmpty()) return null;
        net.minecraft.world.phys.Vec3 d = to.subtract(from);
        if (d.lengthSqr() < 1.0E-7) return null;
        AABB b = box.move(pos.getX(), pos.getY(), pos.getZ());
        if (b.contains(from)) return new net.minecraft.world.phys.BlockHitResult(from,
                net.minecraft.core.Direction.getApproximateNearest(d.x, d.y, d.z).getOpposite(), pos, true);
        double[] o = {from.x, from.y, from.z}, dd = {d.x, d.y, d.z};
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        double near = 0, far = 1;
        int axis = -1;
        for (int a = 0; a < 3; a++) {
            if (dd[a] == 0) {
                if (o[a] < lo[a] || o[a] > hi[a]) return null;
                continue;
            }
            double t1 = (lo[a] - o[a]) / dd[a], t2 = (hi[a] - o[a]) / dd[a];
            if (Math.min(t1, t2) > near) {
                near = Math.min(t1, t2);
                axis = a;
            }
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return null;
        }
        if (axis < 0) return null;
        net.minecraft.core.Direction face = switch (axis) {
            case 0 -> dd[0] > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST;
            case 1 -> dd[1] > 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP;
            default -> dd[2] > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
        };
        return new net.minecraft.world.phys.BlockHitResult(from.add(d.scale(near)), face, pos, false);
    }

    /** The same shape moved by the given amounts. */
    public VoxelShape move(double dx, double dy, double dz) {
        return box == null ? this : new VoxelShape(box.move(dx, dy, dz));
    }
}
