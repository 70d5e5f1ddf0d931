package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Stand-in for the game's AbstractSoundInstance, written from this project's calls alone: a sound's
 * settings (volume, pitch, place, looping) that its subclasses set.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1;
    protected float pitch = 1;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(Identifier location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    public Identifier getLocation() {
        return location;
    }

    public SoundSource getSource() {
        return source;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public boolean isLooping() {
        return looping;
    }
}
