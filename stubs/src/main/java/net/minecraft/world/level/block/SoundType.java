package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/**
 * Stand-in for the game's SoundType, written from this project's calls alone: the sounds of a kind
 * of block, and how loud and high they play.
 */
public record SoundType(float volume, float pitch, SoundEvent placeSound) {
    public static final SoundType STONE = new SoundType(1f, 1f, SoundEvent.createVariableRangeEvent(net.minecraft.resources.Identifier.withDefaultNamespace("block.stone.place")));

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }
}
