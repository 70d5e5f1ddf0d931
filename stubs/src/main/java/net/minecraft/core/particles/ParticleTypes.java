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

    // --- death poofs (TungSahurModule) ---
    public static final ParticleType POOF = new ParticleType("poof");

    // --- ServerLarpModule ---
    public static final ParticleType DRIPPING_WATER = new ParticleType("dripping_water");
    public static final ParticleType TOTEM_OF_UNDYING = new ParticleType("totem_of_undying");
}
