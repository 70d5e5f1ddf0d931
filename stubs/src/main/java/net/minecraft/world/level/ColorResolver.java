package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

/**
 * Stand-in for the game's ColorResolver, written from this project's calls alone: a colour by biome and
 * place.
 */
@FunctionalInterface
public interface ColorResolver {
    int getColor(Biome biome, double x, double z);
}
