package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/**
 * Stand-in for the game's Particle, written from this project's calls alone: one particle, where it is
 * and how it moves.
 */
public record Particle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
}
