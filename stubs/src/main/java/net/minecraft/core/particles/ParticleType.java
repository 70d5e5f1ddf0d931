package net.minecraft.core.particles;

/**
 * Stand-in for the game's ParticleType, written from this project's calls alone (see stubs/README.md).
 */
public class ParticleType<T> implements ParticleOptions {
    private final String name;

    public ParticleType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // --- a type with no options is its own options (ParticleEngine.addParticle) ---
    @Override
    public ParticleType<?> getType() {
        return this;
    }
}
