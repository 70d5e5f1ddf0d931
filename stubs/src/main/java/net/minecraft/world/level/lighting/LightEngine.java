package net.minecraft.world.level.lighting;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's LightEngine, written from this project's calls alone.
 */
public abstract class LightEngine {
    /**
     * How much light is lost going from one block into the next in a direction. No stand-in block shapes its
     * light by its faces, so it is the light the entered block blocks.
     */
    public static int getLightBlockInto(BlockState from, BlockState to, Direction direction, int lightBlock) {
        return lightBlock;
    }
}
