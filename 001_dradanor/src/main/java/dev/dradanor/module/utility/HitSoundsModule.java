/*
 * Plays a sound when your own hurt timer rises, and when a player you recently attacked or
 * AutoCrystal targeted later reads dead. onPreAttack and onTick stamp entity ids into
 * recentTargets. onTick removes each entry once it expires or its player reads dead, and
 * celebrated stops one death from sounding twice. play either picks a random file through files
 * and collect, or uses a built-in sound. playFile decodes through load, which caches Clips by path
 * and modified time, and writes the PCM to a SourceDataLine on a daemon thread, with playing
 * limiting how many run at once.
 */
package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.combat.AutoCrystalModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FilePicker;
import dev.dradanor.util.Mc;

import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.libc.LibCStdlib;

/**
 * Plays a sound when you're hurt and when a player you recently hit dies, either from your own
 * OGG or WAV files in the sounds folder or from Minecraft's built-in sounds.
 *
 * <p>A target counts as your kill once it reads dead on a later tick within the kill window.
 * Bookkeeping prunes itself, so nothing is kept forever.
 *
 * <p>Playback goes through a plain {@link SourceDataLine}; OGG files are decoded with LWJGL's
 * {@code stb} bindings, WAV files through Java Sound.
 */
public class HitSoundsModule extends dev.dradanor.module.Module
{
    /**
     * Resolved once, under the game directory. files scans this root and its hurt and kill
     * subfolders, and addSound copies picked files into those subfolders.
     */
    private static final Path FOLDER = FabricLoader.getInstance()
        .getGameDir().resolve("dradanor").resolve("sounds");

    /** How long after a hit a death still counts as your kill. */
    private static final long KILL_WINDOW_MILLIS = 10_000;

    /**
     * Upper bound on file playbacks running at once; playFile drops a request instead of queueing
     * it when this many threads are already writing audio.
     */
    private static final int MAX_PLAYING = 4;

    private final BoolSetting hurt = add(new BoolSetting("Hurt", "Play a sound when you take damage", true));
    private final BoolSetting kill = add(new BoolSetting("Kill", "Play a sound when you kill someone", true));

    private final EnumSetting<Source> source = add(new EnumSetting<>("Source",
        "Your own sound files, or Minecraft's built-in sounds. With no files, built-in sounds play",
        Source.CUSTOM_FILES));
    /**
     * Hurt Sound and Kill Sound are used only on the built-in path in play, which also serves
     * Custom mode when it finds no files of that kind.
     */
    private final EnumSetting<BuiltIn> hurtSound = add(new EnumSetting<>("Hurt Sound",
        "Built-in sound when you're hurt", BuiltIn.CAT_MEOW));
    private final EnumSetting<BuiltIn> killSound = add(new EnumSetting<>("Kill Sound",
        "Built-in sound when you get a kill", BuiltIn.CAT_PURREOW));

    /**
     * play divides the percent by 100, so 200 gives a gain of 2.0; built-in sounds cap that at
     * 1.0, while file playback turns it into decibels.
     */
    private final NumberSetting volume = add(new NumberSetting("Volume",
        "How loud, in percent", 100D, 0D, 200D, 5D));
    private final NumberSetting pitch = add(new NumberSetting("Pitch",
        "Higher or lower", 1D, 0.5D, 2D, 0.05));
    /**
     * Maximum size of the random offset either way: with pitch 1.0 and variation 0.08, each play
     * lands between 0.92 and 1.08.
     */
    private final NumberSetting variation = add(new NumberSetting("Pitch Variation",
        "A little random pitch each time, so repeats don't sound the same", 0.08D, 0D, 0.3D, 0.01));

    /**
     * Works as a one-shot trigger: onTick sees it on, switches it back off and opens the folder.
     */
    private final BoolSetting openFolder = add(new BoolSetting("Open Folder", "Turn on to open the sounds folder", false));
    private final ButtonSetting addHurt = add(new ButtonSetting("Add Hurt Sound",
        "Pick an OGG or WAV from your computer to play when you're hurt (copied into the sounds folder)",
        () -> addSound("hurt")));
    private final ButtonSetting addKill = add(new ButtonSetting("Add Kill Sound",
        "Pick an OGG or WAV from your computer to play when you get a kill (copied into the sounds folder)",
        () -> addSound("kill")));

    private final Random random = new Random();
    /**
     * Guarded by synchronizing on the map itself, because load runs on the playback threads, not
     * the game thread.
     */
    private final Map<Path, Clip> cache = new HashMap<>();
    /**
     * Raised before each playback thread starts and lowered in its finally block, so failed loads
     * and exceptions still free their slot.
     */
    private final AtomicInteger playing = new AtomicInteger();

    // Players hit recently, so a death on a later tick can be tied to you.
    private final Map<Integer, Long> recentTargets = new HashMap<>();
    /**
     * Ids whose death already played; an id leaves once its entity is gone or no longer dead, so a
     * respawned player can count again.
     */
    private final Set<Integer> celebrated = new HashSet<>();
    /**
     * Hurt timer from the previous tick; a higher value this tick means a fresh hit.
     */
    private int lastHurtTime;

    public HitSoundsModule()
    {
        super("Hit Sounds", "Plays your own sounds when you're hurt or get a kill", Category.MISC);
    }

    @Override
    protected void onEnable()
    {
        // Cleared so hits and deaths seen before the module was switched off can't play a kill
        // sound after it comes back on.
        recentTargets.clear();
        celebrated.clear();
        try
        {
            Files.createDirectories(FOLDER);
        }
        catch (IOException ignored)
        {
            // Ignored; the folder is created again when it's opened.
        }
    }

    /** Opens a picker, then copies the chosen file into the sounds folder for use as {@code kind}. */
    private void addSound(String kind)
    {
        // The callback checks the chosen name again in lower case, so only .ogg and .wav files
        // reach the copy.
        FilePicker.pick("Choose a " + kind + " sound", "Sounds", List.of("ogg", "wav"),
            selected ->
            {
                String name = selected.getFileName().toString().toLowerCase(Locale.ROOT);
                if (!name.endsWith(".ogg") && !name.endsWith(".wav"))
                {
                    ChatUtil.info("Hit Sounds plays OGG or WAV files");
                    return;
                }
                // Copy into the folder, so the sound survives the original moving.
                Path copied = FilePicker.copyInto(selected, FOLDER.resolve(kind), null);
                // A null result means nothing was copied; settings are left unchanged.
                if (copied == null)
                {
                    return;
                }
                // Files only play in Custom mode, so switch to it.
                source.set(Source.CUSTOM_FILES);
                // Turn on the matching trigger and the module, so the new sound plays.
                if (kind.equals("hurt"))
                {
                    hurt.set(true);
                }
                else
                {
                    kill.set(true);
                }
                if (!isEnabled())
                {
                    setEnabled(true);
                }
                ChatUtil.info("Added " + copied.getFileName() + " as a " + kind + " sound");
            });
    }

    @Override
    public void onPreAttack(class_1297 target)
    {
        // Only other living players are stamped; hitting the same player again overwrites the
        // time, so the ten-second window restarts from the latest hit.
        if (target instanceof class_1657 player && player != mc.field_1724 && !player.method_29504())
        {
            recentTargets.put(player.method_5628(), System.currentTimeMillis());
        }
    }

    @Override
    public void onTick()
    {
        if (openFolder.get())
        {
            openFolder.set(false);
            // Create the folder first, so opening it works on first run.
            try
            {
                Files.createDirectories(FOLDER);
                class_156.method_668().method_60932(FOLDER);
            }
            catch (IOException exception)
            {
                ChatUtil.info("Couldn't open the sounds folder: " + FOLDER);
            }
        }

        // A sound plays only when the timer is higher than on the last tick: 0 to 10 plays, 10 to
        // 9 does not, and nothing plays while you read dead.
        int hurtTime = mc.field_1724.field_6235;
        if (hurt.get() && hurtTime > lastHurtTime && !mc.field_1724.method_29504())
        {
            play("hurt", hurtSound.get());
        }
        // Stored even while Hurt is off, so switching it on partway through a countdown compares
        // against a current value.
        lastHurtTime = hurtTime;

        long now = System.currentTimeMillis();
        // Count AutoCrystal's target as hit too, so crystal kills play a sound.
        AutoCrystalModule crystal = DradaNor.getModules().get(AutoCrystalModule.class);
        // A living AutoCrystal target is restamped every tick, so it stays in the window while
        // targeted and for ten seconds after.
        if (crystal.isEnabled() && crystal.getTarget() != null && !crystal.getTarget().method_29504())
        {
            recentTargets.put(crystal.getTarget().method_5628(), now);
        }

        // Someone who's gone or alive again can be celebrated once more.
        celebrated.removeIf(id ->
        {
            // An id with no entity fails the instanceof test and is removed as well.
            class_1297 entity = mc.field_1687.method_8469(id);
            return !(entity instanceof class_1657 player) || !player.method_29504();
        });

        // Drops an entry once it is older than KILL_WINDOW_MILLIS, or once its player reads dead.
        // A kill plays only if the id is newly added to celebrated and Kill is on. Example: hit at
        // time t, death seen at t plus 4000 ms plays; at t plus 10001 ms the entry has already
        // expired.
        recentTargets.entrySet().removeIf(entry ->
        {
            if (now - entry.getValue() > KILL_WINDOW_MILLIS)
            {
                return true;
            }
            // A missing entity (unloaded with its chunk) is not proof of a kill: only the player
            // dying nearby counts.
            class_1297 entity = mc.field_1687.method_8469(entry.getKey());
            if (entity instanceof class_1657 player && player.method_29504())
            {
                if (celebrated.add(entry.getKey()) && kill.get())
                {
                    play("kill", killSound.get());
                }
                // Removed even when Kill is off or the id was already celebrated, so a dead player
                // isn't checked again on every tick.
                return true;
            }
            // Living or unloaded targets stay until their window runs out.
            return false;
        });
    }

    private void play(String kind, BuiltIn fallback)
    {
        // Pitch is the base plus a uniform offset in [-variation, variation), floored at 0.3. With
        // base 0.5, variation 0.3 and a draw of 0.0, the result is 0.2, which is raised to 0.3.
        float chosenPitch = (float) Math.max(0.3, pitch.get() + (random.nextDouble() * 2 - 1) * variation.get());
        float chosenVolume = (float) (volume.get() / 100D);

        // Custom mode plays a random matching file; when there is none it falls through to the
        // built-in sound, as Built-in mode does.
        if (source.is(Source.CUSTOM_FILES))
        {
            List<Path> files = files(kind);
            if (!files.isEmpty())
            {
                playFile(files.get(random.nextInt(files.size())), chosenVolume, chosenPitch);
                return;
            }
        }

        // The built-in volume is clamped to 1, so only file playback gets louder above 100
        // percent.
        mc.method_1483()
            .method_4873(class_1109.method_4757(fallback.sound.get(), chosenPitch, Math.min(1f, chosenVolume)));
    }

    /**
     * Files in the root whose names start with {@code kind} count, as do all sound files in the
     * {@code kind} subfolder.
     */
    private static List<Path> files(String kind)
    {
        // Lists are not sorted or deduplicated; Files.list gives no set order, which play doesn't
        // need because it picks at random.
        List<Path> files = new ArrayList<>();
        collect(FOLDER, kind, false, files);
        collect(FOLDER.resolve(kind), kind, true, files);
        return files;
    }

    /**
     * With any true, every audio file counts; otherwise only names starting with kind. A missing
     * folder or a listing error adds nothing, so play falls back to built-in sounds.
     */
    private static void collect(Path folder, String kind, boolean any, List<Path> into)
    {
        if (!Files.isDirectory(folder))
        {
            return;
        }
        try (Stream<Path> list = Files.list(folder))
        {
            list.filter(Files::isRegularFile).filter(path ->
            {
                String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
                boolean audio = name.endsWith(".ogg") || name.endsWith(".wav");
                // Example: in the root, "Hurt_01.OGG" lowercases to "hurt_01.ogg" and matches kind
                // "hurt"; "kill.wav" does not.
                return audio && (any || name.startsWith(kind));
            }).forEach(into::add);
        }
        catch (IOException ignored)
        {
        }
    }

    private void playFile(Path file, float gain, float speed)
    {
        // Requests over the limit are dropped silently, not queued.
        if (playing.get() >= MAX_PLAYING)
        {
            return;
        }
        // Game loudness multiplies two sound-category volumes from the options, so file playback
        // follows the in-game sliders.
        float game = mc.field_1690.method_71978(class_3419.field_15250)
            * mc.field_1690.method_71978(class_3419.field_15248);
        float loudness = gain * game;
        // A zero gain or a muted game starts no thread, and it also keeps log10 of zero out of the
        // decibel step.
        if (loudness <= 0f)
        {
            return;
        }

        playing.incrementAndGet();
        Thread thread = new Thread(() ->
        {
            try
            {
                // Decoding runs here, off the game thread, so a large file doesn't stall the tick;
                // a null clip just ends the thread.
                Clip clip = load(file);
                if (clip == null)
                {
                    return;
                }
                // Playing at a sample rate other than the file's own shifts the pitch.
                AudioFormat format = new AudioFormat(clip.sampleRate * speed, 16, clip.channels, true, false);
                // This is 16-bit signed little-endian, matching what both decoders produce. A
                // 44100 Hz clip at speed 1.5 opens the line at 66150 Hz, so it sounds higher and
                // shorter.
                try (SourceDataLine line = AudioSystem.getSourceDataLine(format))
                {
                    line.open(format);
                    if (line.isControlSupported(FloatControl.Type.MASTER_GAIN))
                    {
                        FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
                        // Converts linear loudness to decibels and clamps it to the control's
                        // range: 1.0 is 0 dB, 2.0 about +6 dB, 0.5 about -6 dB. Without
                        // MASTER_GAIN support the clip plays at the line's own level.
                        float decibels = (float) (20D * Math.log10(loudness));
                        control.setValue(Math.max(control.getMinimum(), Math.min(control.getMaximum(), decibels)));
                    }
                    line.start();
                    // write blocks until all bytes are queued, and drain waits until they have
                    // played, so the slot in playing is held for the clip's whole length.
                    line.write(clip.data, 0, clip.data.length);
                    line.drain();
                }
            }
            catch (Exception exception)
            {
                // Any failure is logged here, including a format the mixer rejects, and finally
                // still frees the slot.
                DradaNor.LOGGER.warn("Hit Sounds couldn't play {}", file.getFileName(), exception);
            }
            finally
            {
                playing.decrementAndGet();
            }
        }, "dradanor hit sound");
        // A daemon thread, so an unfinished sound doesn't keep the JVM running on exit.
        thread.setDaemon(true);
        thread.start();
    }

    private Clip load(Path file) throws IOException
    {
        // The modified time is read before the cache check and stored with the clip, so a file
        // that is edited or replaced is decoded again on its next play. A deleted file throws
        // here, and the playback thread logs it.
        long modified = Files.getLastModifiedTime(file).toMillis();
        // The lock is held only for the lookup and the put, not while decoding, so two threads may
        // decode the same file; the later put wins.
        synchronized (cache)
        {
            Clip cached = cache.get(file);
            if (cached != null && cached.modified == modified)
            {
                return cached;
            }
        }

        // Any name not ending in .ogg goes through Java Sound, which is where WAV files land.
        Clip clip = file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg")
            ? decodeOgg(file, modified) : decodeWav(file, modified);
        if (clip != null)
        {
            synchronized (cache)
            {
                cache.put(file, clip);
            }
        }
        return clip;
    }

    private static Clip decodeOgg(Path file, long modified)
    {
        try (MemoryStack stack = MemoryStack.stackPush())
        {
            IntBuffer channels = stack.mallocInt(1);
            IntBuffer rate = stack.mallocInt(1);
            // stb decodes the whole file into interleaved 16-bit samples and writes the channel
            // count and rate into the stack buffers. A null result yields a null Clip, so nothing
            // plays.
            ShortBuffer samples = STBVorbis.stb_vorbis_decode_filename(file.toAbsolutePath().toString(), channels, rate);
            if (samples == null)
            {
                return null;
            }
            try
            {
                // Two bytes per sample, low byte first: 0x1234 becomes 0x34 then 0x12.
                byte[] data = new byte[samples.remaining() * 2];
                for (int i = 0; i < samples.remaining(); i++)
                {
                    short sample = samples.get(i);
                    // Little-endian, matching the AudioFormat used for playback.
                    data[i * 2] = (byte) sample;
                    data[i * 2 + 1] = (byte) (sample >> 8);
                }
                return new Clip(data, channels.get(0), rate.get(0), modified);
            }
            finally
            {
                // The sample buffer comes from stb's native side, so it is released with libc free
                // once copied, even if copying throws.
                LibCStdlib.free(samples);
            }
        }
    }

    private static Clip decodeWav(Path file, long modified)
    {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file.toFile()))
        {
            AudioFormat source = in.getFormat();
            // Asks Java Sound to convert the WAV to 16-bit signed little-endian at the same rate
            // and channel count, with frames of channels times 2 bytes. A conversion it can't do
            // throws, is logged, and returns null.
            AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16,
                source.getChannels(), source.getChannels() * 2, source.getSampleRate(), false);
            try (AudioInputStream converted = AudioSystem.getAudioInputStream(pcm, in))
            {
                // The whole converted stream is read into memory, which is what the cache keeps.
                return new Clip(converted.readAllBytes(), source.getChannels(), source.getSampleRate(), modified);
            }
        }
        catch (Exception exception)
        {
            DradaNor.LOGGER.warn("Hit Sounds couldn't read {}", file.getFileName(), exception);
            return null;
        }
    }

    /** Decoded PCM, cached between plays until the file changes. */
    private record Clip(byte[] data, int channels, float sampleRate, long modified)
    {
    }

    public enum Source
    {
        CUSTOM_FILES,
        BUILT_IN
    }

    /**
     * Each constant holds a Supplier, so its sound is resolved only when play needs it.
     */
    public enum BuiltIn
    {
        CAT_MEOW(() -> Mc.catSound(Mc.CatSound.AMBIENT)),
        CAT_PURREOW(() -> Mc.catSound(Mc.CatSound.PURREOW)),
        CAT_PURR(() -> Mc.catSound(Mc.CatSound.PURR)),
        FOX(() -> class_3417.field_18056),
        FOX_SCREECH(() -> class_3417.field_18265),
        AXOLOTL(() -> class_3417.field_28290),
        ORB(() -> class_3417.field_14627),
        PLING(() -> class_3417.field_14622.comp_349()),
        BELL(() -> class_3417.field_14793.comp_349());

        private final Supplier<class_3414> sound;

        BuiltIn(Supplier<class_3414> sound)
        {
            this.sound = sound;
        }
    }
}
