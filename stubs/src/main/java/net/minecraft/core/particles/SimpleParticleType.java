package net.minecraft.core.particles;

/**
 * Stand-in for the game's SimpleParticleType, written from this project's calls alone: a particle with
 * no options of its own.
 */
public class SimpleParticleType extends ParticleType<SimpleParticleType> {
    public SimpleParticleType(String name) {
        super(name);
    }
}
