package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for the game's LayerLightEventListener (one light layer, block or sky), written from this project's
 * calls alone.
 */
public interface LayerLightEventListener {
    int getLightValue(BlockPos pos);
}
