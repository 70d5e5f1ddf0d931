package net.minecraft.sounds;

/**
 * Stand-in for the game's SoundSource, written from this project's calls alone: the volume group a sound plays in.
 */
public enum SoundSource {
    MASTER,
    RECORDS,
    BLOCKS,
    WEATHER,
    HOSTILE,
    PLAYERS,
    AMBIENT,
    NEUTRAL
}
