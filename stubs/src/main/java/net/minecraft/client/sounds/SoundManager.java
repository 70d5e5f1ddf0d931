package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Stand-in for the game's SoundManager, written from this project's calls alone: keeps the sounds that
 * are playing (no audio), ticks the tickable ones and drops them when they are done.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    // The engine that starts each sound (the Sound Blocker's hook sits on its play).
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) {
        if (soundEngine.play(sound) == SoundEngine.PlayResult.NOT_STARTED) return;
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** One client tick: tickable sounds update themselves; finished ones stop. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(t);
            } else if (!(sound instanceof net.minecraft.client.resources.sounds.AbstractSoundInstance a && a.isLooping())) {
                playing.remove(sound); // played once
            }
        }
    }

    /** The sounds playing now, oldest first (what the stand-in would be heard playing). */
    public List<SoundInstance> playing() {
        return java.util.Collections.unmodifiableList(playing);
    }
}
