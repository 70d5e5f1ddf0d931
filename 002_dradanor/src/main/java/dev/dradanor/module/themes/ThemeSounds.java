package dev.dradanor.module.themes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Helpers for theme audio: loops that fade in and out, one-shots around the player,
 * random event timing and footstep detection.
 */
public final class ThemeSounds {

    /** Plays a sound while the theme wants it heard, fading in and out so changes never pop. */
    private static final class Loop extends AbstractTickableSoundInstance {
        /**
         * Targets only. tick() eases the real volume and pitch toward them.
         */
        private float wantVolume;
        private float wantPitch = 1f;
        private boolean ending;

        Loop(SoundEvent sound) {
            super(sound, SoundSource.AMBIENT, RandomSource.create());
            this.looping = true;
            this.delay = 0;
            this.relative = true; // follows the listener
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.volume = 0.001f; // starts near silent and fades in
        }

        void want(float volume, float pitch) {
            this.wantVolume = volume;
            this.wantPitch = pitch;
        }

        void end() {
            this.ending = true;
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            float target = ending ? 0f : wantVolume;
            // Ease toward the wanted volume and pitch.
            this.volume += (target - this.volume) * 0.05f;
            this.pitch += (wantPitch - this.pitch) * 0.05f;
            // The loop is stopped only once it is nearly inaudible, so ending never cuts it off.
            if (ending && this.volume < 0.005f) stop();
        }
    }

    private final Minecraft mc = Minecraft.getInstance();
    private final RandomSource random = RandomSource.create();

    private final Map<SoundEvent, Loop> loops = new HashMap<>();
    private final Set<SoundEvent> asked = new HashSet<>();

    private float master = 1f;
    private double walked;
    /**
     * NaN means no previous position, so the first stepped() call counts no movement.
     */
    private double lastX = Double.NaN, lastZ;

    /** Scales every sound this theme makes. Set from its volume slider each tick. */
    public void master(float volume) {
        this.master = volume;
    }

    public RandomSource random() {
        return random;
    }

    /** Call first each tick. */
    public void beginTick() {
        asked.clear();
    }

    /** Call last each tick: anything no longer wanted fades out. */
    public void endTick() {
        loops.forEach((sound, loop) -> {
            // The loop stays in the map at zero volume, so asking again next tick brings back the
            // same instance.
            if (!asked.contains(sound)) loop.want(0f, loop.getPitch());
        });
    }

    /** Keeps {@code sound} playing at this volume while it is asked for each tick. */
    public void loop(SoundEvent sound, float volume, float pitch) {
        asked.add(sound);
        Loop loop = loops.get(sound);
        // An ended loop can't be restarted, so a new instance replaces it.
        if (loop == null || loop.isStopped()) {
            loop = new Loop(sound);
            loops.put(sound, loop);
            mc.getSoundManager().play(loop);
        }
        loop.want(volume * master, pitch);
    }

    /** Fades a loop out. */
    public void silence(SoundEvent sound) {
        Loop loop = loops.get(sound);
        if (loop != null) loop.want(0f, loop.getPitch());
    }

    public void stop() {
        loops.values().forEach(Loop::end);
        // Cleared after end() so later loop() calls make fresh instances while the old ones fade
        // out.
        loops.clear();
        lastX = Double.NaN;
    }

    /**
     * A one-shot somewhere in the air around the player.
     * {@code spread} is how far, horizontally.
     */
    public void around(SoundEvent sound, float volume, float pitch, double spread) {
        if (mc.player == null) return;
        double angle = random.nextDouble() * Math.PI * 2;
        // Between 40% and 100% of spread. For example, spread 10 gives 4 to 10 blocks.
        double d = spread * (0.4 + random.nextDouble() * 0.6);
        double h = 1 + random.nextDouble() * 3; // 1 to 4 blocks above the feet
        at(sound,
                mc.player.getX() + Math.cos(angle) * d,
                mc.player.getY() + h,
                mc.player.getZ() + Math.sin(angle) * d,
                volume, pitch);
    }

    /** A one-shot at a fixed point. */
    public void at(SoundEvent sound, double x, double y, double z, float volume, float pitch) {
        // Skips inaudible sounds, including everything when the master volume is 0.
        if (volume * master <= 0.001f) return;
        mc.getSoundManager().play(new SimpleSoundInstance(sound, SoundSource.AMBIENT,
                volume * master, pitch, random, x, y, z));
    }

    /**
     * Whether the event fires this tick: rolled once per tick, so it happens once every
     * {@code seconds} on average.
     */
    public boolean every(double seconds) {
        // Assumes 20 ticks a second. every(5) gives a 1-in-100 chance per tick. Zero seconds
        // always fires and a negative value never does.
        return random.nextDouble() < 1.0 / (seconds * 20.0);
    }

    /**
     * True each time the player has walked about 1.7 blocks on the ground and out of water;
     * moves of more than 2 blocks in a tick, such as teleports, don't count.
     */
    public boolean stepped() {
        Player p = mc.player;
        if (p == null) return false;
        double x = p.getX(), z = p.getZ();
        if (Double.isNaN(lastX)) {
            lastX = x;
            lastZ = z;
        }
        double moved = Math.hypot(x - lastX, z - lastZ);
        lastX = x;
        lastZ = z;

        // A rejected move still updates the last position but keeps the distance walked so far.
        if (!p.onGround() || p.isInWater() || moved > 2) return false;
        walked += moved;
        if (walked < 1.7) return false;
        walked = 0;
        return true;
    }

    /** Pitch for a note in semitones, where 12 is normal pitch. */
    public static float note(int note) {
        // Note 12 gives 1.0, 24 gives 2.0 and 0 gives 0.5.
        return (float) Math.pow(2.0, (note - 12) / 12.0);
    }
}
