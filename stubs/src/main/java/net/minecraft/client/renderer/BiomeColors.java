package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's BiomeColors, written from this project's calls alone: the tint of grass at a
 * place. The stand-in level has one biome (plains), so its grass colour everywhere.
 */
public final class BiomeColors {
    private BiomeColors() {}

    // --- foliage colour by biome and place (the theme's foliage hook); kept the first lambda of the class ---
    public static final net.minecraft.world.level.ColorResolver FOLIAGE_COLOR_RESOLVER = (biome, x, z) -> biome.getFoliageColor();

    private static final int PLAINS_GRASS = 0x91BD59;

    public static int getGrassColor(Level level, BlockPos pos) {
        return PLAINS_GRASS;
    }
}
