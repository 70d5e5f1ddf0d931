package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Stand-in for the game's MobEffectInstance, written from this project's calls alone: an effect on an
 * entity, for a number of ticks, at a strength (0 is level I).
 */
public class MobEffectInstance {
    // A class rather than a record: the duration counts down each tick (updateDuration).
    private final Holder<MobEffect> type;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.type = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> effect() {
        return type;
    }

    public int duration() {
        return duration;
    }

    public int amplifier() {
        return amplifier;
    }

    /** One tick: the duration counts down to 0 (an infinite effect, -1, stays). */
    public void updateDuration() {
        if (duration > 0) duration--;
    }

    public Holder<MobEffect> getEffect() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    // --- the HUD's effect list (PotionEffectsModule) ---
    public String getDescriptionId() {
        return type.value().getDescriptionId();
    }

    /** Whether the effect never runs out (duration -1). */
    public boolean isInfiniteDuration() {
        return duration == -1;
    }
}
