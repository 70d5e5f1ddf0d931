package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for the game's WorldBorder, written from this project's calls alone: a square around a centre.
 */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 59999968;

    /** Whether the block lies inside the border. */
    public boolean contains(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > centerX - half && pos.getX() < centerX + half
            && pos.getZ() + 1 > centerZ - half && pos.getZ() < centerZ + half;
    }
}
