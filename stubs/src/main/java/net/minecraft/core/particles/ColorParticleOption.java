package net.minecraft.core.particles;

/**
 * Stand-in for the game's ColorParticleOption, written from this project's calls alone: a particle of a
 * type that takes a colour (tinted leaves), with that colour (ARGB).
 */
public class ColorParticleOption extends ParticleType<ColorParticleOption> {
    private final ParticleType<?> type;
    private final int color;

    private ColorParticleOption(ParticleType<?> type, int color) {
        super(type.getName());
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<?> type, int color) {
        return new ColorParticleOption(type, color);
    }

    public ParticleType<?> getType() {
        return type;
    }

    public int getColor() {
        return color;
    }
}
