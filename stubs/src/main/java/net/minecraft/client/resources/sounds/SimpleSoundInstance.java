package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Stand-in for the game's SimpleSoundInstance, written from this project's calls alone: a sound played
 * once (or looped) with fixed settings.
 */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(Identifier location, SoundSource source, float volume, float pitch, RandomSource random,
                               boolean looping, int delay, Attenuation attenuation, double x, double y, double z,
                               boolean relative) {
        super(location, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.delay = delay;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    /** A sound played once at a place in the level. */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        this(sound.location(), source, volume, pitch, random, false, 0, Attenuation.LINEAR, x, y, z, false);
    }

    /** A menu sound: heard the same everywhere, at the given pitch and volume. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), SoundSource.MASTER, volume, pitch, SoundInstance.createRandom(),
            false, 0, Attenuation.NONE, 0, 0, 0, true);
    }

    public static SimpleSoundInstance forUI(net.minecraft.core.Holder<SoundEvent> sound, float pitch, float volume) {
        return forUI(sound.value(), pitch, volume);
    }

    /** A menu sound at full volume. */
    public static SimpleSoundInstance forUI(net.minecraft.core.Holder<SoundEvent> sound, float pitch) {
        return forUI(sound, pitch, 1.0F);
    }

    /** A menu sound at full volume (ChunkScannerModule's alert). */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 1.0F);
    }
}
