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
}
