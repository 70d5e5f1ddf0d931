package net.minecraft.core.particles;

/**
 * Stand-in for the game's ParticleTypes, written from this project's calls alone (see stubs/README.md).
 */
public final class ParticleTypes {
    public static final ParticleType CRIT = new ParticleType("crit");

    // --- CasinoModule ---
    public static final ParticleType EXPLOSION_EMITTER = new ParticleType("explosion_emitter");
    public static final ParticleType HAPPY_VILLAGER = new ParticleType("happy_villager");

    private ParticleTypes() {
    }
}
