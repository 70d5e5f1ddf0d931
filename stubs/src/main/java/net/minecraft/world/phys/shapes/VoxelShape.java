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
}
