package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/**
 * Stand-in for the game's CatSoundVariant, written from this project's calls alone (see stubs/README.md):
 * the sounds of one kind of cat.
 */
public record CatSoundVariant(CatSoundSet adultSounds) {
    public record CatSoundSet(Holder<SoundEvent> ambientSound, Holder<SoundEvent> purrSound, Holder<SoundEvent> purreowSound) {
    }
}
