package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Stand-in for the game's SoundEngine, written from this project's calls alone: starts sounds (none
 * is heard; those started are kept in {@link #started}).
 */
public class SoundEngine {
    public enum PlayResult { STARTED, STARTED_SILENTLY, NOT_STARTED }

    public final List<SoundInstance> started = new ArrayList<>();

    public PlayResult play(SoundInstance sound) {
        if (!sound.canPlaySound()) return PlayResult.NOT_STARTED;
        started.add(sound);
        return sound.getVolume() > 0 ? PlayResult.STARTED : PlayResult.STARTED_SILENTLY;
    }
}
