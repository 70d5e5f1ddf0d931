package net.minecraft.world.entity.animal.feline;

/**
 * Stand-in for the game's CatSoundVariants, written from this project's calls alone (see stubs/README.md):
 * the sets of sounds a cat can make.
 */
public final class CatSoundVariants {
    private CatSoundVariants() {
    }

    public enum SoundSet {
        CLASSIC
    }
}
