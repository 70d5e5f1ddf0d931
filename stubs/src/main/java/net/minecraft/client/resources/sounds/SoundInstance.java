package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Stand-in for the game's SoundInstance, written from this project's calls alone: one playing of a sound.
 */
public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    static RandomSource createRandom() {
        return RandomSource.create();
    }

    Identifier getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    /** Whether the sound may start now. */
    default boolean canPlaySound() {
        return true;
    }

    /** Whether the sound may start while its volume is still zero (a loop that fades in). */
    default boolean canStartSilent() {
        return false;
    }
}
