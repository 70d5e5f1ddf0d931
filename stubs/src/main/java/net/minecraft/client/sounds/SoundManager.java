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
    // A one-shot sound plays for a fixed time (no audio to end it): ticks it has played so far.
    private static final int ONE_SHOT_TICKS = 40;
    private final java.util.Map<SoundInstance, Integer> ticksPlayed = new java.util.HashMap<>();

    // The engine that starts each sound (the Sound Blocker's hook sits on its play).
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) {
        reportIfMissing(sound.getLocation());
        if (soundEngine.play(sound) == SoundEngine.PlayResult.NOT_STARTED) return;
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
        ticksPlayed.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** One client tick: tickable sounds update themselves; finished ones, and one-shot ones after ONE_SHOT_TICKS, stop. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(t);
            } else if (!(sound instanceof net.minecraft.client.resources.sounds.AbstractSoundInstance a && a.isLooping())) {
                if (ticksPlayed.merge(sound, 1, Integer::sum) >= ONE_SHOT_TICKS) stop(sound); // played once
            }
        }
    }

    /** The sounds playing now, oldest first (what the stand-in would be heard playing). */
    public List<SoundInstance> playing() {
        return java.util.Collections.unmodifiableList(playing);
    }

    // --- each namespace's sounds.json: a sound event it does not list, or whose file is missing, is reported ---
    private final java.util.Map<String, com.google.gson.JsonObject> soundLists = new java.util.HashMap<>();

    private void reportIfMissing(net.minecraft.resources.Identifier event) {
        com.google.gson.JsonObject list = soundLists.computeIfAbsent(event.getNamespace(), ns -> {
            java.io.InputStream in = SoundManager.class.getResourceAsStream("/assets/" + ns + "/sounds.json");
            if (in == null) return new com.google.gson.JsonObject();
            return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        });
        com.google.gson.JsonObject entry = list.getAsJsonObject(event.getPath());
        String file = entry == null ? null : entry.getAsJsonArray("sounds").get(0).getAsString();
        net.minecraft.server.packs.resources.ResourceProvider.reportMissing("sound", event,
                file == null ? null : "sounds/" + file.substring(file.indexOf(':') + 1) + ".ogg");
    }
}
