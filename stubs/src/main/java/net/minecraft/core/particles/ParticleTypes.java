package net.minecraft.core.particles;

/**
 * Stand-in for the game's ParticleTypes, written from this project's calls alone (see stubs/README.md).
 */
public final class ParticleTypes {
    public static final ParticleType CRIT = new ParticleType("crit");

    private ParticleTypes() {
    }
}
