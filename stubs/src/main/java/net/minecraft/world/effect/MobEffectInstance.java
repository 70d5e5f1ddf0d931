package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * Stand-in for the game's MobEffectInstance, written from this project's calls alone: an effect on an
 * entity, for a number of ticks, at a strength (0 is level I).
 */
public record MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }
}
