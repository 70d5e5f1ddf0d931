package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for the game's LayerLightEventListener (one light layer, block or sky), written from this project's
 * calls alone.
 */
public interface LayerLightEventListener {
    int getLightValue(BlockPos pos);

    /** The light of one section of this layer. */
    default net.minecraft.world.level.chunk.DataLayer getLightSection(net.minecraft.core.SectionPos section) {
        return new net.minecraft.world.level.chunk.DataLayer(this, section);
    }
}
