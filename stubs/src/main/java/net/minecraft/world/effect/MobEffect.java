package net.minecraft.world.effect;

/**
 * Stand-in for the game's MobEffect, written from this project's calls alone (see stubs/README.md).
 */
public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    public String getDescriptionId() {
        return name;
    }

    // --- the colour the effect is shown in (PotionEffectsModule), RGB ---
    private int color = 0xFFFFFF;

    public MobEffect withColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    // --- helpful or harmful (QuiverModule) ---
    private static final java.util.Set<String> HARMFUL = java.util.Set.of("blindness", "weakness", "levitation", "poison",
        "wither", "slowness", "mining_fatigue", "nausea", "hunger", "instant_damage", "darkness", "bad_omen", "unluck");

    /** Whether the effect helps whoever has it. */
    public boolean isBeneficial() {
        return !HARMFUL.contains(name);
    }
}
