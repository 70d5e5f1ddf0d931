package net.minecraft.core.particles;

/**
 * Stand-in for the game's ParticleOptions (what a particle is, with its settings), written from this project's
 * calls alone. Every stand-in particle type is its own options.
 */
public interface ParticleOptions {
    // --- the particle's type (ParticleManagerMixin); a type is its own options ---
    default ParticleType<?> getType() {
        return (ParticleType<?>) this;
    }
}
