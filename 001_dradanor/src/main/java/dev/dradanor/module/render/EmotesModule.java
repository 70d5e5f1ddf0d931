package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.gui.EmoteWheelScreen;
import dev.dradanor.module.Category;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.hud.NowPlaying;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.Cash;
import dev.dradanor.module.larp.CinematicCameraModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.LarpSounds;
import dev.dradanor.module.larp.SupportDesk;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5498;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_7833;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * The emote wheel: larp emotes like throwing a fistful of bills. Hold the
 * wheel key to open the wheel, let go over an emote to play it.
 */
public class EmotesModule extends dev.dradanor.module.Module {
    public enum Emote {
        BAND_SPREAD("Band Spread"),
        MONEY_RAIN("Money Rain"),
        FLEX("Flex"),
        BITCOIN_RAIN("Bitcoin Rain"),
        WATCH_FLEX("Watch Flex"),
        WATCH_CHECK("Watch Check"),
        WATCH_SHINE("Watch Shine"),
        SCOTCH_POUR("Wine Pour"),
        PHONE_FLEX("Phone Flex"),
        LEDGER_FLEX("Ledger Flex"),
        MAYBACH_BOUNCE("Maybach Bounce"),
        CHAMPAGNE("Champagne Spray"),
        MONEY_COUNTER("Money Counter"),
        BITCOIN_FLIP("Bitcoin Flip"),
        HODL("HODL"),
        SUPPORT_DESK("Support Desk"),
        MAYBACH_LAPTOP("Maybach Laptop"),
        LEDGER_PLUG("Ledger Plug");

        public final String label;

        Emote(String label) {
            this.label = label;
        }
    }

    /* What the camera does while an emote runs. Off leaves the perspective
     * alone. */
    public enum Camera {OFF, BACK, FRONT, CINEMATIC}

    /* Songs play in turn, the next one each time, looping back to the first.
     * The title and artist show on the Island while a song plays. */
    private enum Song {
        BLUE_BANDS("blue_bands", "blue bands", "Weiland", 129.7, false),
        QUEEN_ST("queen_st", "Queen St", "twentythree", 128.8, true),
        VYZEE("vyzee", "VYZEE (slowed)", "SOPHIE", 247.9, true);

        final class_2960 sound;
        final String title;
        final String artist;
        final String art;
        final double length;

        Song(String id, String title, String artist, double length, boolean hasArt) {
            sound = class_2960.method_60655("dradanor", "emote." + id);
            this.title = title;
            this.artist = artist;
            this.length = length;
            this.art = hasArt ? "/assets/dradanor/textures/songs/" + id + ".png" : null;
        }
    }

    public static final class_2960 BILL = class_2960.method_60655("dradanor", "textures/emotes/bill.png");
    public static final class_2960 BTC = class_2960.method_60655("dradanor", "textures/larp/coin_btc.png");
    private static final class_2960 CASH_SIDE = class_2960.method_60655("dradanor", "textures/larp/cash_side.png");
    private final KeySetting wheelKey = add(new KeySetting("Wheel Key",
            "Hold to open the emote wheel, let go over an emote to play it", GLFW.GLFW_KEY_B));
    private final EnumSetting<Camera> camera = add(new EnumSetting<>("Camera",
            "Third person while you emote, so you can see it, or Cinematic for film-style camera moves",
            Camera.FRONT));
    private final BoolSetting stopOnMove = add(new BoolSetting("Stop On Move",
            "Walking or jumping ends the emote", true));
    private final BoolSetting music = add(new BoolSetting("Music",
            "Play a song while you emote, the next one each time, shown on the Island", true));
    private final NumberSetting volume = (NumberSetting) add(new NumberSetting("Music Volume",
            "How loud the emote songs are", 0.7, 0.05, 1.0, 0.05))
            .visibleWhen(music::get);
    private final BoolSetting fakesCopy = add(new BoolSetting("Fake Players Copy",
            "Every fake player does your emote with you", true));

    private static ClientSyncModule sync() {
        return DradaNor.getModules().get(ClientSyncModule.class);
    }

    public int playingTicks() {
        // 0 when nothing plays or there is no player.
        return playing != null && mc.field_1724 != null ? mc.field_1724.field_6012 - startTick : 0;
    }

    /** Where the show car, money counter or desk of the running emote stands, or null for none. */
    public class_243 showCarAt() {
        // The field keeps the last position after the emote changes. Only the three emotes that
        // place something report it.
        return !onMaybach(playing) && playing != Emote.MONEY_COUNTER && playing != Emote.SUPPORT_DESK
                ? null : showCarAt;
    }

    public static boolean onMaybach(Emote emote) {
        return emote == Emote.MAYBACH_BOUNCE || emote == Emote.MAYBACH_LAPTOP;
    }

    public float showCarYaw() {
        return showCarYaw;
    }

    public String songName() {
        // Returns the constant's name, the same string songSound looks up, so renaming a Song
        // constant changes which strings match.
        return playing != null && song != null && songSound != null ? song.name() : null;
    }

    public static class_2960 songSound(String name) {
        // An unknown name gives null.
        for (Song s : Song.values()) {
            if (s.name().equals(name)) return s.sound;
        }
        return null;
    }

    public float musicVolume() {
        return volume.get().floatValue();
    }

    public boolean emoting() {
        return isEnabled() && playing != null;
    }

    /**
     * The emote this player's body plays: a synced peer's, a fake's, or our own.
     */
    private Emote emoteFor(class_10055 state) {
        // Precedence matters: a synced peer wins, then fakes on their own emote, then Maybach crew
        // moves, then our own emote. With nothing playing this returns null, which the switches in
        // pose and the feature cannot take, so callers check elapsed first.
        Shared peer = mc.field_1724 == null ? null : state.field_53528 == mc.field_1724.method_5628()
                ? null : sync().emoteOf(state.field_53528);
        if (peer != null) return peer.emote;

        /* Fakes not copying you do their own emote. */
        if (mc.field_1724 != null && state.field_53528 != mc.field_1724.method_5628()
                && (playing == null || !fakesCopy.get())
                && fakesEmoting()) {
            return fakeEmoteFor(state.field_53528);
        }

        /* On the Maybach everyone else picks a crew move by entity id. */
        if (onMaybach(playing) && mc.field_1724 != null && state.field_53528 != mc.field_1724.method_5628()) {
            // floorMod keeps negative ids in range. Id 13 gives 13 mod 6 = 1, which is
            // BAND_SPREAD.
            return CREW_MOVES[Math.floorMod(state.field_53528, CREW_MOVES.length)];
        }

        return playing;
    }

    /**
     * How long this player's emote has been running in ticks, or -1 for none.
     */
    private float elapsed(class_10055 state) {
        if (mc.field_1724 == null) return -1;
        Shared peer = state.field_53528 == mc.field_1724.method_5628()
                ? null : sync().emoteOf(state.field_53528);
        if (peer != null) {
            // The fractional part of field_53328 is added to the whole tick count so the pose
            // keeps moving between ticks.
            float partial = state.field_53328 - (float) Math.floor(state.field_53328);
            // Peers animate even while this module is off. The max keeps a start tick that is
            // ahead of our clock from giving a negative time.
            return Math.max(0, mc.field_1724.field_6012 - peer.startTick + partial);
        }
        if (!isEnabled()) return -1;
        float partial = state.field_53328 - (float) Math.floor(state.field_53328);
        if (state.field_53528 == mc.field_1724.method_5628()) {
            return playing == null ? -1 : Math.max(0, mc.field_1724.field_6012 - startTick + partial);
        }
        /* Fakes share your start when copying you, or their own when not. */
        if (!DradaNor.getModules().get(FakePlayerModule.class).isFake(state.field_53528)) return -1;
        // Copying takes precedence over a fake's own emote, the same order fakeDoing and emoteFor
        // use.
        if (playing != null && fakesCopy.get()) {
            return Math.max(0, mc.field_1724.field_6012 - startTick + partial);
        }
        if (fakesEmoting()) {
            return Math.max(0, mc.field_1724.field_6012 - fakeStart + partial);
        }
        return -1;
    }

    private Emote playing;
    private int startTick;
    private class_5498 previousCamera;
    private Song song;
    private class_1113 songSound;
    private int songTick;
    private final CashRain rain = new CashRain();
    private long lastRainFrame;
    private float rainOwed;
    private int lastBeat = -1;
    private Emote fakeEmote;
    private int fakeStart;
    /** Fakes split across the crew moves instead of all doing one emote. */
    private boolean fakeMix;

    /**
     * Another player's emote as shared through ClientSyncModule: which emote,
     * when it started, and where its car or desk stands.
     */
    public static final class Shared {
        public final Emote emote;
        public final int startTick;
        public final class_243 showCar;
        public final float showCarYaw;
        /* Rain bookkeeping kept per peer. */
        float rainOwed;
        int lastBeat = -1;

        public Shared(Emote emote, int startTick, class_243 showCar,
                      float showCarYaw) {
            this.emote = emote;
            this.startTick = startTick;
            this.showCar = showCar;
            this.showCarYaw = showCarYaw;
        }
    }

    public EmotesModule() {
        super("Emotes", "An emote wheel with larp emotes like the band spread", Category.LARP);
        /* The props attach to the model's limbs, so the limb animation
         * carries them. */
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
                (skinType, renderer, helper, context) -> {
                    // Only player renderers get the feature.
                    if (renderer instanceof class_1007<?> player) {
                        helper.register(new Feature(asContext(player)));
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private static class_3883<class_10055, class_591> asContext(class_1007<?> renderer) {
        // Java will not cast the wildcard type straight to this parameterized type, so the cast
        // goes through Object. Nothing is checked at runtime.
        return (class_3883<class_10055, class_591>) (Object) renderer;
    }

    @Override
    public String getInfo() {
        return playing == null ? null : playing.label;
    }

    public int wheelKey() {
        return wheelKey.get();
    }

    public Emote playing() {
        return playing;
    }

    @Override
    public void onKey(int key) {
        if (wheelKey.is(key)) {
            Mc.setScreen(new EmoteWheelScreen(this));
        }
    }

    public void play(Emote emote) {
        // Everything below reads the player's yaw, position and tick count.
        if (mc.field_1724 == null) return;
        // Refused while FbiRaidModule reports frozen assets. Any emote already running keeps
        // playing.
        if (emote == Emote.LEDGER_PLUG && FbiRaidModule.assetsFrozen()) {
            ChatUtil.info("Your Ledger was seized by the FBI");
            return;
        }
        boolean wasPlaying = playing != null;
        playing = emote;
        startTick = mc.field_1724.field_6012;
        /* Only the first emote starts the music; switching emotes keeps it. */
        if (!wasPlaying && music.get()) playSong();
        // Reset so the new emote waits for its own first full beat before throwing anything (see
        // spawnRain).
        lastBeat = -1;
        if (onMaybach(emote)) {
            /* The show car parks behind you, facing your way. */
            float yaw = mc.field_1724.method_36454();
            double rad = Math.toRadians(yaw);
            // At yaw 0 the car stands 2.1 blocks toward −z, opposite forward(), which points
            // toward +z. The same HOOD_SEAT is the seat's distance from the car's centre in
            // seatHeight.
            showCarAt = mc.field_1724.method_73189().method_1031(
                    -Math.sin(rad) * -HOOD_SEAT, 0, Math.cos(rad) * -HOOD_SEAT);
            showCarYaw = yaw;
        }
        /* The money counter and the support desk stand just in front of you. */
        if (emote == Emote.MONEY_COUNTER || emote == Emote.SUPPORT_DESK) {
            float yaw = mc.field_1724.method_36454();
            double rad = Math.toRadians(yaw);
            // At yaw 0 the counter or desk stands 0.62 blocks toward +z, the way forward() points.
            showCarAt = mc.field_1724.method_73189().method_1031(
                    -Math.sin(rad) * COUNTER_REACH, 0, Math.cos(rad) * COUNTER_REACH);
            showCarYaw = yaw;
        }
        // Cinematic hands the camera to CinematicCameraModule and skips the perspective switch.
        // previousCamera stays null, so stop() leaves the view alone.
        if (camera.is(Camera.CINEMATIC)) {
            DradaNor.getModules().get(CinematicCameraModule.class).startForEmote();
            return;
        }
        /* Switch to third person, remembering the view to restore later. */
        if (!camera.is(Camera.OFF) && previousCamera == null) {
            previousCamera = mc.field_1690.method_31044();
            mc.field_1690.method_31043(
                    camera.is(Camera.FRONT)
                            ? class_5498.field_26666
                            : class_5498.field_26665);
        }
    }

    public void stop() {
        // Clearing playing ends posing and rain on the next frame. showCarAt keeps its value but
        // is hidden, because showCarAt() returns null.
        playing = null;
        // stopSong leaves song as it is, so the next emote moves on to the following song instead
        // of repeating the last one.
        stopSong();
        // Called whatever the camera setting, so a Cinematic run is always ended.
        DradaNor.getModules().get(CinematicCameraModule.class).stopForEmote();
        if (previousCamera != null) mc.field_1690.method_31043(previousCamera);
        // Nulled after restoring so the next play() saves the view afresh.
        previousCamera = null;
    }

    @Override
    public void onTick() {
        if (playing == null) return;
        // The pop comes at tick 30, when poseChampagne leaves its shaking phase. Spray sounds
        // follow at 32, 60, 88 and every 28 ticks after. The first lines up with the spray the
        // feature starts drawing after tick 32.
        if (playing == Emote.CHAMPAGNE) {
            int ticks = mc.field_1724.field_6012 - startTick;
            if (ticks == SHAKE_TICKS) LarpSounds.play(LarpSounds.CHAMPAGNE_POP, 1.0f);
            if (ticks > SHAKE_TICKS && (ticks - SHAKE_TICKS) % 28 == 2) {
                LarpSounds.play(LarpSounds.CHAMPAGNE_SPRAY, 0.6f);
            }
        }
        /* Typing on the keyboard. */
        if ((playing == Emote.SUPPORT_DESK || playing == Emote.MAYBACH_LAPTOP)
                && (mc.field_1724.field_6012 - startTick) % 48 == 4) {
            LarpSounds.play(LarpSounds.TYPING, 0.45f);
        }
        /* The Ledger beeps when plugged in and chimes once it is done. */
        if (playing == Emote.LEDGER_PLUG) {
            int ticks = mc.field_1724.field_6012 - startTick;
            // These two ticks must stay in step with the coins in spawnRain and the reach and nod
            // in poseLedgerPlug.
            if (ticks == PLUG_IN) LarpSounds.play(LarpSounds.LEDGER_BEEP, 1.0f);
            if (ticks == PLUG_DONE) LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 1.0f);
        }

        /* The money counter runs every two and a half seconds. */
        if (playing == Emote.MONEY_COUNTER
                && (mc.field_1724.field_6012 - startTick) % 50 == 0) {
            LarpSounds.play(LarpSounds.MONEY_COUNTER, 0.5f);
        }
        // This tick's sounds are already queued before moving ends the emote.
        if (stopOnMove.get() && moving()) {
            stop();
            return;
        }
        /* The song ends and the next one starts, until the emote does. */
        if (music.get() && songSound != null
                && mc.field_1724.field_6012 - songTick > 40
                && !mc.method_1483().method_4877(songSound)) {
            playSong();
        } else if (!music.get() && songSound != null) {
            stopSong();
        } else if (music.get() && songSound == null) {
            /* Music was turned back on mid-emote. */
            playSong();
        }
    }

    private void playSong() {
        // Stopping first means at most one song handle is ever held. It also clears the Island
        // before the new song is shown.
        stopSong();
        /* The next song in the list, looping back to the first. */
        Song[] songs = Song.values();
        // The order is BLUE_BANDS, QUEEN_ST, VYZEE, then back to BLUE_BANDS. song is null only
        // before the first song ever played.
        song = song == null ? songs[0] : songs[(song.ordinal() + 1) % songs.length];
        // Volume is read once here, so moving the slider changes only the next song.
        songSound = new class_1109(
                song.sound, class_3419.field_15250,
                volume.get().floatValue(), 1.0f, class_1113.method_43221(),
                false, 0,
                class_1113.class_1114.field_5478,
                0, 0, 0, true);
        mc.method_1483().method_4873(songSound);
        songTick = mc.field_1724.field_6012;
        // art is null for BLUE_BANDS, which has no cover.
        NowPlaying.set(song.title, song.artist, song.length, song.art);
    }

    private void stopSong() {
        if (songSound != null) mc.method_1483().method_4870(songSound);
        songSound = null;
        NowPlaying.clear();
    }

    private boolean moving() {
        return mc.field_1690.field_1894.method_1434()
                || mc.field_1690.field_1881.method_1434()
                || mc.field_1690.field_1913.method_1434()
                || mc.field_1690.field_1849.method_1434()
                || mc.field_1690.field_1903.method_1434();
    }

    @Override
    protected void onDisable() {
        // Ends our emote, the fakes' emotes and all cash rain together.
        stop();
        stopFakes();
        rain.clear();
    }

    /* ---- fake players ---- */

    private final java.util.Map<Emote, float[]> fakeOwed = new java.util.EnumMap<>(Emote.class);
    private final java.util.Map<Emote, int[]> fakeBeat = new java.util.EnumMap<>(Emote.class);

    public boolean hasFakes() {
        return !DradaNor.getModules().get(FakePlayerModule.class).fakeEntities().isEmpty();
    }

    public boolean fakesEmoting() {
        return fakeEmote != null || fakeMix;
    }

    public void playFakes(Emote emote) {
        if (mc.field_1724 == null) return;
        /* Fake players only emote while the module is on. */
        if (!isEnabled()) setEnabled(true);
        /* The Maybach is yours alone, so the fakes mix crew moves instead. */
        fakeMix = onMaybach(emote);
        // In a mix fakeEmote stays null, and fakeEmoteFor picks from CREW_MOVES instead.
        fakeEmote = fakeMix ? null : emote;
        fakeStart = mc.field_1724.field_6012;
        fakeOwed.clear();
        fakeBeat.clear();
    }

    /** Fakes each do their own crew move. */
    public void playFakesMix() {
        // MAYBACH_BOUNCE is passed only because it turns the mix on. No fake plays it.
        playFakes(Emote.MAYBACH_BOUNCE);
    }

    public void stopFakes() {
        fakeEmote = null;
        fakeMix = false;
    }

    /**
     * What a fake player is doing: its emote and how many ticks in it is,
     * or null for nothing.
     */
    public Object[] fakeDoing(int entityId) {
        // Same precedence as elapsed and emoteFor. The array holds the Emote at index 0 and the
        // whole ticks elapsed, boxed as an Integer, at index 1.
        if (!isEnabled() || mc.field_1724 == null) return null;
        if (playing != null && fakesCopy.get()) {
            /* On the Maybach fakes pick a crew move instead of copying. */
            Emote e = onMaybach(playing)
                    ? CREW_MOVES[Math.floorMod(entityId, CREW_MOVES.length)]
                    : playing;
            return new Object[]{e, mc.field_1724.field_6012 - startTick};
        }
        if (fakesEmoting()) {
            return new Object[]{fakeEmoteFor(entityId), mc.field_1724.field_6012 - fakeStart};
        }
        return null;
    }

    private Emote fakeEmoteFor(int entityId) {
        return fakeMix
                ? CREW_MOVES[Math.floorMod(entityId, CREW_MOVES.length)]
                : fakeEmote;
    }

    /**
     * .emote <name|stop>, or .emote fakes <name|mix|stop>: plays an emote by
     * name without the wheel. Names are the emotes themselves (band_spread,
     * watch_shine, money_rain) or the labels, spaces as underscores.
     */
    public void command(String[] args) {
        // Lists constant names only, though labels are accepted too.
        String names = java.util.Arrays.stream(Emote.values())
                .map(e -> e.name().toLowerCase(java.util.Locale.ROOT))
                .collect(java.util.stream.Collectors.joining(", "));
        if (args.length < 2) {
            ChatUtil.info("Usage: .emote <emote|stop>, or .emote fakes <emote|mix|stop>. Emotes: " + names);
            return;
        }
        // args[1] is the first word after the command.
        boolean fakes = args[1].equalsIgnoreCase("fakes") || args[1].equalsIgnoreCase("fake");
        // For example, ".emote money rain" becomes money_rain. ".emote fakes" on its own leaves
        // what empty, which matches no emote.
        String what = fakes
                ? (args.length > 2 ? String.join("_", java.util.Arrays.copyOfRange(args, 2, args.length)) : "")
                : String.join("_", java.util.Arrays.copyOfRange(args, 1, args.length));
        what = what.toLowerCase(java.util.Locale.ROOT).replace(' ', '_');

        // Checked before stop, so ".emote fakes stop" with no fakes out gives the spawn hint
        // instead.
        if (fakes && !hasFakes()) {
            ChatUtil.info("No fake players out: spawn some with Fake Player first");
            return;
        }
        /* stop or off ends it. */
        if (what.equals("stop") || what.equals("off")) {
            if (fakes) stopFakes(); else stop();
            ChatUtil.info(fakes ? "Fake players stopped" : "Stopped");
            return;
        }
        if (fakes && (what.equals("mix") || what.equals("random"))) {
            playFakesMix();
            ChatUtil.info("Your fake players are each flexing their own way");
            return;
        }
        Emote found = null;
        for (Emote e : Emote.values()) {
            // Both scotch_pour and wine_pour find SCOTCH_POUR. No label equals another emote's
            // name, so at most one emote matches.
            if (e.name().equalsIgnoreCase(what)
                    || e.label.replace(' ', '_').equalsIgnoreCase(what)) found = e;
        }
        if (found == null) {
            ChatUtil.info("No emote called " + what + ". Emotes: " + names + (fakes ? ", mix" : ""));
            return;
        }
        if (fakes) {
            playFakes(found);
            ChatUtil.info(onMaybach(found)
                    ? "The Maybach's just for you, so your fake players are each flexing their own way"
                    : "Your fake players are doing " + found.label);
        } else {
            // play() does not turn the module on, so the command does it here.
            if (!isEnabled()) setEnabled(true);
            play(found);
        }
    }

    /** The moves a crew picks from, by entity id. */
    private static final Emote[] CREW_MOVES = {
            Emote.FLEX, Emote.BAND_SPREAD, Emote.WATCH_FLEX,
            Emote.WATCH_SHINE, Emote.PHONE_FLEX, Emote.MONEY_RAIN};

    /* ---- Ledger Plug ---- */

    /** Ticks until the Ledger beeps, and until it chimes done. */
    private static final int PLUG_IN = 22;
    /**
     * PLUG_DONE is ten ticks after the beep. onTick, spawnRain and poseLedgerPlug all key off it.
     */
    private static final int PLUG_DONE = 32;

    /* ---- Money Counter ---- */
    /** How far in front of you the counter stands, in blocks. */
    private static final float COUNTER_REACH = 0.62f;

    /* ---- the flip: Bitcoin Flip ---- */
    private static final int FLIP_TICKS = 24;

    /* ---- the bills ---- */
    private static final int BILLS = 7;
    private static final float BILL_LENGTH = 0.36f;
    private static final float BILL_WIDTH = 0.16f;

    /* ---- the throw: Money Rain ---- */
    /** Ticks per throw. */
    private static final int THROW_TICKS = 10;

    /** Ticks the flick takes. */
    private static final int FLICK_TICKS = 6;

    /* ---- the Maybach ---- */
    /** How far out the show car parks, in blocks. */
    private static final float HOOD_SEAT = 2.1f;

    public static final int SHAKE_TICKS = 30;

    /* ---- a pour: Scotch Pour ---- */
    /** One frame's pour, from the bottle tip to the watch hand, relative to the camera. */
    private record Pour(Vector3f from, Vector3f to, class_243 owner, float age) {}

    private record Sparkle(Vector3f at, class_243 owner, float age) {}

    /**
     * The feature fills both lists while players render. drawPoursAndSparkles reads and empties
     * them once a frame.
     */
    private final java.util.List<Pour> pours = new java.util.ArrayList<>();
    private final java.util.List<Sparkle> sparkles = new java.util.ArrayList<>();
    private static final class_2960 GLOW = class_2960.method_60655("dradanor", "textures/fx/glow.png");
    private static final int WINE = 0xF0FFF4D6;
    private static final int WINE_LIGHT = 0xFFFFFFFF;
    /**
     * Shared by every pour in the frame and capped at 400 drops.
     */
    private final java.util.List<Droplet> wineDrops = new java.util.ArrayList<>();
    private final java.util.Random wineRandom = new java.util.Random();
    private long lastPourFrame;
    private float pourOwed;

    /** The wine stream from the bottle tip to where it lands, with drops
     *  splashing off and falling until they reach the owner's feet. */
    private void drawPour(Render3DEvent event,
                          class_243 cam, Pour pour) {
        class_4588 c = FxRender.textured(event, GLOW, false, false);
        float age = pour.age;

        /* The landing point wanders around the target and now and then
         * overshoots it. */
        float sx = 0.13f * class_3532.method_15374(age * 0.11f)
                + 0.05f * class_3532.method_15374(age * 0.47f + 1.3f);
        float sz = 0.11f * class_3532.method_15374(age * 0.083f + 2.1f)
                + 0.045f * class_3532.method_15374(age * 0.39f);
        // The overshoot is non-zero only while the sine is above 0.7. At its peak it pushes the
        // landing (1 − 0.7) × 1.2 = 0.36 blocks further out and 0.58 lower.
        float overshoot = Math.max(0, class_3532
                .method_15374(age * 0.05f) - 0.7f) * 1.2f;
        Vector3f land = new Vector3f(pour.to.x + sx, pour.to.y, pour.to.z + sz);
        Vector3f out = new Vector3f(land).sub(pour.from);
        out.y = 0;
        // Skipped when the stream falls straight down, where the flat direction has no length to
        // normalize.
        if (out.lengthSquared() > 1.0e-6f)
            land.add(new Vector3f(out).normalize().mul(overshoot));
        if (overshoot > 0) land.y -= overshoot * 1.6f;

        Vector3f start = pour.from;
        // The control point sits 55% of the way across and 0.02 above the tip. The stream leaves
        // nearly level and curves down onto the landing.
        Vector3f mid = new Vector3f(
                class_3532.method_16439(0.55f, start.x, land.x),
                start.y + 0.02f,
                class_3532.method_16439(0.55f, start.z, land.z));

        /* The stream as a curve of blobs that wobble a little, broken up
         * near its end. */
        int blobs = 22;
        // 23 points, from i = 0 to 22 inclusive.
        for (int i = 0; i <= blobs; i++) {
            float t = (float) i / blobs;
            // Past two thirds of the way every third blob is left out. The gaps shift as age
            // grows, so the end looks broken and running.
            if (t > 0.66f && (i + (int) (age * 0.9f)) % 3 == 0) continue;
            // Quadratic Bézier weights, which sum to 1 for any t.
            float wa = (1f - t) * (1f - t);
            float wb = 2f * (1f - t) * t;
            float wc = t * t;
            float x = wa * start.x + wb * mid.x + wc * land.x;
            float y = wa * start.y + wb * mid.y + wc * land.y;
            float z = wa * start.z + wb * mid.z + wc * land.z;
            float jitter = 0.006f * t
                    * class_3532.method_15374(age * 3.1f + i * 1.7f);
            // Blobs shrink from 0.032 at the tip to 0.02 at the landing.
            float size = class_3532.method_16439(t, 0.032f, 0.02f);
            FxRender.billboard(event, c, x + jitter, y, z - jitter,
                    size, 0, WINE);
        }

        /* Drops splash where the stream lands, drip below it, or fall off
         * the arc, fading from white into the wine colour. */
        long now = System.nanoTime();
        float dt = lastPourFrame == 0 ? 0
                : Math.min(0.1f, (now - lastPourFrame) / 1.0e9f);
        lastPourFrame = now;
        // 45 drops a second. No new drop is made while 400 are alive.
        pourOwed += dt * 45f;
        class_243 landWorld = cam
                .method_1031(land.x, land.y, land.z);
        while (pourOwed >= 1f && wineDrops.size() < 400) {
            pourOwed -= 1f;
            Droplet drop = new Droplet();
            // Six in ten drops splash, three drip and one breaks off the arc.
            int kind = wineRandom.nextInt(10);
            if (kind < 6) {
                /* splash outward and up */
                double angle = wineRandom.nextDouble() * Math.PI * 2;
                double speed = 0.6 + wineRandom.nextDouble() * 1.1;
                drop.x = landWorld.field_1352;
                drop.y = landWorld.field_1351 + 0.02;
                drop.z = landWorld.field_1350;
                drop.vx = Math.cos(angle) * speed;
                drop.vz = Math.sin(angle) * speed;
                drop.vy = 0.5 + wineRandom.nextDouble() * 1.0;
                drop.life = 0.35f + wineRandom.nextFloat() * 0.3f;
                drop.size = 0.012f + wineRandom.nextFloat() * 0.014f;
            } else if (kind < 9) {
                /* drip below the landing */
                drop.x = landWorld.field_1352 + (wineRandom.nextDouble() - 0.5) * 0.18;
                drop.y = landWorld.field_1351 - 0.08;
                drop.z = landWorld.field_1350 + (wineRandom.nextDouble() - 0.5) * 0.18;
                drop.vy = -0.4 - wineRandom.nextDouble() * 0.6;
                drop.life = 1.4f;
                drop.size = 0.016f + wineRandom.nextFloat() * 0.01f;
            } else {
                /* break free along the arc, then fall */
                float t = 0.3f + wineRandom.nextFloat() * 0.5f;
                float wa = (1f - t) * (1f - t);
                float wb = 2f * (1f - t) * t;
                float wc = t * t;
                // Arc points are camera-relative, so the camera position is added back to place
                // the drop in the world.
                drop.x = cam.field_1352 + wa * start.x + wb * mid.x + wc * land.x;
                drop.y = cam.field_1351 + wa * start.y + wb * mid.y + wc * land.y;
                drop.z = cam.field_1350 + wa * start.z + wb * mid.z + wc * land.z;
                drop.vx = (wineRandom.nextDouble() - 0.5) * 1.2;
                drop.vz = (wineRandom.nextDouble() - 0.5) * 1.2;
                drop.vy = -0.2;
                drop.life = 0.9f;
                drop.size = 0.012f;
            }
            wineDrops.add(drop);
        }
        // A drop dies when its life runs out or it falls below the owner's feet height.
        double floor = pour.owner.field_1351;
        java.util.Iterator<Droplet> it = wineDrops.iterator();
        while (it.hasNext()) {
            Droplet d = it.next();
            d.age += dt;
            // Gravity of 9 blocks per second squared, stronger than the champagne's 7.
            d.vy -= 9f * dt;
            d.x += d.vx * dt;
            d.y += d.vy * dt;
            d.z += d.vz * dt;
            if (d.age > d.life || d.y < floor) {
                it.remove();
                continue;
            }
            float fade = 1f - d.age / d.life;
            // Alpha stays at least 40% until the drop is removed.
            int color = FxRender.mix(WINE_LIGHT, WINE, d.age / d.life);
            FxRender.billboard(event, c, (float) (d.x - cam.field_1352),
                    (float) (d.y - cam.field_1351), (float) (d.z - cam.field_1350),
                    d.size, 0, FxRender.fade(color, 0.4f + 0.6f * fade));
        }

        /* A glint where the stream lands. */
        FxRender.billboard(event, c, land.x, land.y + 0.01f, land.z,
                0.07f, age * 0.2f, 0x70F7D57A);
    }

    /** Draws this frame's wine pours and watch sparkles, then forgets them. */
    private void drawPoursAndSparkles(Render3DEvent event) {
        class_243 cam = event.camera().field_63078;
        /* No pour this frame: drop the leftover wine drops. */
        if (pours.isEmpty() && !wineDrops.isEmpty()) {
            wineDrops.clear();
            lastPourFrame = 0;
        }
        if (pours.isEmpty() && sparkles.isEmpty()) {
            pours.clear();
            sparkles.clear();
            return;
        }
        class_4588 c = FxRender.textured(event, GLOW, true, false);
        for (Pour pour : pours) {
            // A point that lies too far from its owner (method_1025 above 16) is not drawn.
            if (cam.method_1031(pour.from.x, pour.from.y, pour.from.z)
                    .method_1025(pour.owner) > 16) continue;
            drawPour(event, cam, pour);
        }
        for (Sparkle sparkle : sparkles) {
            if (cam.method_1031(sparkle.at.x, sparkle.at.y, sparkle.at.z)
                    .method_1025(sparkle.owner) > 16) continue;
            // Five glints per sparkle, each 1.7 radians out of phase. Those under 0.2 are skipped,
            // so they blink out instead of shrinking to dots.
            for (int i = 0; i < 5; i++) {
                float twinkle = Math.max(0, class_3532
                        .method_15374(sparkle.age * 0.6f + i * 1.7f));
                if (twinkle < 0.2f) continue;
                float ox = 0.18f * class_3532
                        .method_15374(i * 2.4f + sparkle.age * 0.05f);
                float oy = 0.14f * class_3532.method_15362(i * 1.7f);
                float oz = 0.18f * class_3532.method_15362(i * 2.4f);
                FxRender.billboard(event, c,
                        sparkle.at.x + ox, sparkle.at.y + oy, sparkle.at.z + oz,
                        0.07f * twinkle, i, FxRender.fade(0xFFFFFFFF, twinkle));
            }
        }
        // Cleared after drawing, so each entry lasts one frame and must be added again the next.
        pours.clear();
        sparkles.clear();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        drawShowCars(event);
    }

    @Override
    public void onRender3DLate(Render3DEvent event) {
        renderEffects(event);
    }

    /** The show car, money counter or desk of your emote and of every peer's. */
    public void drawShowCars(Render3DEvent event) {
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        float tickDelta = mc.method_61966().method_60637(true);
        boolean own = isEnabled() && playing != null;
        if (own && onMaybach(playing) && showCarAt != null) {
            // Ticks plus tickDelta, over 20, give seconds since the emote began.
            float seconds = (mc.field_1724.field_6012 - startTick + tickDelta) / 20f;
            DradaNor.getModules().get(CarsModule.class).drawShowCar(event, showCarAt, showCarYaw, seconds);
        }
        if (own && playing == Emote.MONEY_COUNTER && showCarAt != null) {
            Cash.drawCounterScene(event, showCarAt, showCarYaw,
                    (mc.field_1724.field_6012 - startTick + tickDelta) / 20f);
        }
        if (own && playing == Emote.SUPPORT_DESK && showCarAt != null) {
            SupportDesk.draw(event, showCarAt, showCarYaw,
                    (mc.field_1724.field_6012 - startTick + tickDelta) / 20f);
        }
        // Peers' props draw whether or not this module is on.
        Map<Integer, Shared> peers = sync().sharedEmotes();
        for (Shared peer : peers.values()) {
            if (peer.emote == Emote.MONEY_COUNTER && peer.showCar != null) {
                Cash.drawCounterScene(event, peer.showCar, peer.showCarYaw,
                        (mc.field_1724.field_6012 - peer.startTick + tickDelta) / 20f);
                continue;
            }
            if (peer.emote == Emote.SUPPORT_DESK && peer.showCar != null) {
                SupportDesk.draw(event, peer.showCar, peer.showCarYaw,
                        (mc.field_1724.field_6012 - peer.startTick + tickDelta) / 20f);
                continue;
            }
            if (onMaybach(peer.emote) && peer.showCar != null) {
                float seconds = (mc.field_1724.field_6012 - peer.startTick + tickDelta) / 20f;
                DradaNor.getModules().get(CarsModule.class)
                        .drawShowCar(event, peer.showCar, peer.showCarYaw, seconds);
            }
        }
    }

    /** Pours, sparkles, champagne spray, and the money and coins raining off every emoter. */
    public void renderEffects(Render3DEvent event) {
        drawPoursAndSparkles(event);
        drawChampagne(event);
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        boolean own = isEnabled() && playing != null;
        Map<Integer, Shared> peers = sync().sharedEmotes();
        long now = System.nanoTime();
        // dt is 0 on the first frame and capped at 0.1 s. A stall, or the gap after rain stopped,
        // therefore spawns at most a tenth of a second of rain at once. drawPour and drawChampagne
        // keep their own clocks the same way.
        float dt = lastRainFrame == 0 ? 0
                : Math.min(0.1f, (now - lastRainFrame) / 1.0e9f);
        lastRainFrame = now;
        if (own) {
            float[] owed = {rainOwed};
            int[] beat = {lastBeat};
            // The fields are wrapped in one-element arrays so spawnRain can write its carry-over
            // back. Fakes keep their arrays in the maps, and peers keep theirs on Shared.
            spawnRain(playing, mc.field_1724.field_6012 - startTick, emoters(), mc.field_1724, owed, beat, dt);
            rainOwed = owed[0];
            lastBeat = beat[0];
        }
        /* Fakes doing their own emote rain in groups, one per emote. */
        if (isEnabled() && fakesEmoting() && (!own || !fakesCopy.get())) {
            Map<Emote, List<class_1657>> groups = new EnumMap<>(Emote.class);
            for (class_1657 fake : DradaNor.getModules().get(FakePlayerModule.class).fakeEntities()) {
                // Fakes are grouped by the emote they actually do. In a crew mix each move rains
                // as its own group, sharing one owed fraction and beat.
                groups.computeIfAbsent(fakeEmoteFor(fake.method_5628()), e -> new ArrayList<>()).add(fake);
            }
            // computeIfAbsent hands back the same array every frame, which is how each group's
            // carry-over persists. playFakes empties both maps, so a new fake emote starts from
            // beat -1.
            groups.forEach((emote, group) -> spawnRain(emote, mc.field_1724.field_6012 - fakeStart, group, null,
                    fakeOwed.computeIfAbsent(emote, e -> new float[1]),
                    fakeBeat.computeIfAbsent(emote, e -> new int[]{-1}), dt));
        }
        // Peers rain only while their entity is a loaded player in this world. Their carry-over
        // lives on the Shared object, so it lasts only as long as that object stays in the map.
        peers.forEach((id, peer) -> {
            if (mc.field_1687.method_8469(id) instanceof class_1657 player) {
                float[] owed = {peer.rainOwed};
                int[] beat = {peer.lastBeat};
                spawnRain(peer.emote, mc.field_1724.field_6012 - peer.startTick, List.of(player), player, owed,
                        beat, dt);
                peer.rainOwed = owed[0];
                peer.lastBeat = beat[0];
            }
        });
        rain.render(event, BILL);
    }

    private List<class_1657> emoters() {
        List<class_1657> emoters = new ArrayList<>();
        emoters.add(mc.field_1724);
        if (fakesCopy.get()) {
            emoters.addAll(DradaNor.getModules().get(FakePlayerModule.class).fakeEntities());
        }
        return emoters;
    }

    /**
     * Spawns this frame's bills or coins for a group doing one emote. The
     * owed fraction and the last beat carry over between frames in the
     * given one-element arrays; the seated player rides the show car.
     */
    private void spawnRain(Emote emote, int ticks, List<? extends class_1657> emoters, class_1657 seated,
                           float[] owed, int[] beatState, float dt) {
        float tickDelta = mc.method_61966().method_60637(true);
        float rainOwed = owed[0];
        int lastBeat = beatState[0];
        /* More emoters share the rain rather than multiply it. */
        float perEmoter = 1f / (float) Math.sqrt(emoters.size());
        switch (emote) {
            case MONEY_RAIN, MAYBACH_BOUNCE -> {
                rainOwed += dt * 7f * perEmoter;
                // This matches the hips lift in poseMaybachBounce and cameraLift (seatHeight −
                // 0.75 + 0.12). Only the seated player gets it, so copying fakes throw from the
                // ground.
                double seat = emote == Emote.MAYBACH_BOUNCE
                        ? seatHeight((ticks + tickDelta) / 20f) - 0.75 + 0.12 : 0.0;
                // One beat every 5 ticks is half of THROW_TICKS. The pose's two arms are half a
                // throw apart, so a hand comes up on every beat.
                int beat = ticks / 5;
                // lastBeat starts at -1, so tick 0 already counts as a new beat. The ticks > 4
                // test holds the throw back until the first real beat at tick 5. However many
                // beats a slow frame skips, it throws only once.
                boolean threw = beat != lastBeat && ticks > 4;
                lastBeat = beat;
                for (class_1657 player : emoters) {
                    class_243 ground = player.method_30950(tickDelta);
                    class_243 feet = ground.method_1031(0, player == seated ? seat : 0, 0);
                    // Falling bills start from the ground position with a height raised by seat,
                    // so on the Maybach only the drop height follows the seat.
                    for (int i = 0; i < (int) rainOwed; i++) {
                        rain.fall(CashRain.Kind.BILL, ground, 2.4, 3.2 + (player == seated ? seat : 0));
                    }
                    /* Each throw, a handful of bills off alternating hands. */
                    if (threw) {
                        // Even beats throw from 0.35 along right(), odd beats from the same
                        // distance the other way, so the hands alternate.
                        int side = beat % 2 == 0 ? 1 : -1;
                        class_243 hand = feet.method_1019(right(player, tickDelta).method_1021(0.35 * side))
                                .method_1031(0, 2.1, 0);
                        for (int i = 0; i < 3; i++) {
                            class_243 velocity = new class_243((Math.random() - 0.5) * 1.6,
                                    2.2 + Math.random() * 1.2, (Math.random() - 0.5) * 1.6);
                            rain.throwFrom(CashRain.Kind.BILL, hand, velocity, ground.field_1351);
                        }
                    }
                }
            }
            case FLEX -> {
                /* One bill flicked off the stack each flick. */
                int beat = ticks / FLICK_TICKS;
                boolean flicked = beat != lastBeat && ticks > FLICK_TICKS;
                lastBeat = beat;
                if (flicked) {
                    for (class_1657 player : emoters) {
                        class_243 feet = player.method_30950(tickDelta);
                        class_243 forward = forward(player, tickDelta);
                        class_243 stack = feet.method_1031(0, 1.3, 0).method_1019(forward.method_1021(0.45))
                                .method_1019(right(player, tickDelta).method_1021(-0.1));
                        class_243 velocity = forward.method_1021(1.0 + Math.random() * 0.6)
                                .method_1031((Math.random() - 0.5) * 0.8, 1.4 + Math.random() * 0.6,
                                        (Math.random() - 0.5) * 0.8);
                        rain.throwFrom(CashRain.Kind.BILL, stack, velocity, feet.field_1351);
                    }
                }
            }
            case BITCOIN_RAIN -> {
                rainOwed += dt * 14f * perEmoter;
                for (class_1657 player : emoters) {
                    class_243 feet = player.method_30950(tickDelta);
                    for (int i = 0; i < (int) rainOwed; i++) {
                        rain.fall(CashRain.Kind.COIN, feet, 2.6, 4.5);
                    }
                }
            }
            case LEDGER_PLUG -> {
                /* Once the Ledger is done, coins pop off its screen. */
                int beat = ticks / 7;
                boolean popped = beat != lastBeat && ticks >= PLUG_DONE;
                lastBeat = beat;
                if (popped) {
                    for (class_1657 player : emoters) {
                        class_243 feet = player.method_30950(tickDelta);
                        class_243 forward = forward(player, tickDelta);
                        class_243 screen = feet.method_1019(forward.method_1021(0.55))
                                .method_1019(right(player, tickDelta).method_1021(-0.12))
                                .method_1031(0, 1.45, 0);
                        for (int i = 0; i < 3; i++) {
                            class_243 velocity = forward.method_1021(0.3)
                                    .method_1031((Math.random() - 0.5) * 1.0, 2.0 + Math.random() * 1.0,
                                            (Math.random() - 0.5) * 1.0);
                            rain.throwFrom(CashRain.Kind.COIN, screen, velocity, feet.field_1351);
                        }
                    }
                }
            }
            default -> {
            }
        }
        // Only whole bills spawn; the fraction left over carries into the next frame. At 20 frames
        // a second a lone emoter owes 7 × 0.05 = 0.35 bills per frame, so a bill falls about every
        // third frame, once for each emoter in the group.
        rainOwed -= (int) rainOwed;
        owed[0] = rainOwed;
        beatState[0] = lastBeat;
    }

    private static class_243 forward(class_1657 player, float tickDelta) {
        double yaw = Math.toRadians(class_3532.method_16439(tickDelta, player.field_6220, player.field_6283));
        return new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    private static class_243 right(class_1657 player, float tickDelta) {
        double yaw = Math.toRadians(class_3532.method_16439(tickDelta, player.field_6220, player.field_6283));
        return new class_243(-Math.cos(yaw), 0, -Math.sin(yaw));
    }

    /** How wide the band spread fans, in radians, opening up then swaying. */
    private static float spread(float t) {
        // Opens from tick 3 over 7 ticks to 1.9 radians. Before tick 3 only the ±0.08 sway shows.
        return ease((t - 3f) / 7f) * 1.9f + 0.08f * class_3532.method_15374(t * 0.9f);
    }

    /** Eases a part's rotation toward the target by the given amount. */
    private static void blend(class_630 part, float amount, float xRot, float yRot, float zRot) {
        // An amount of 0 keeps the animation's own rotation, and 1 replaces it.
        part.field_3654 = class_3532.method_16439(amount, part.field_3654, xRot);
        part.field_3675 = class_3532.method_16439(amount, part.field_3675, yRot);
        part.field_3674 = class_3532.method_16439(amount, part.field_3674, zRot);
    }

    /** Cubic ease-out, clamped to 0..1. */
    private static float ease(float t) {
        // For example, ease(0.5) = 0.875, so most of the motion is done halfway through.
        t = class_3532.method_15363(t, 0f, 1f);
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    private static class_1921 cutout(class_2960 texture) {
        return class_12249.method_75994(texture);
    }

    /* ---- the champagne ---- */
    /** This frame's bottle tip and spray direction, relative to the camera. */
    private record Spray(Vector3f tip, Vector3f along, class_243 owner) {}

    private final java.util.List<Spray> sprays = new java.util.ArrayList<>();

    /** One drop of spray or wine. */
    private static final class Droplet {
        double x, y, z, vx, vy, vz;
        float age, life, size;
    }

    private final java.util.List<Droplet> droplets = new java.util.ArrayList<>();
    private final java.util.Random sprayRandom = new java.util.Random();
    private long lastSprayFrame;
    private float sprayOwed;
    private class_243 showCarAt;
    private float showCarYaw;

    /** The champagne spray: drops shoot off the bottle tip and fall under
     *  gravity and drag. */
    private void drawChampagne(Render3DEvent event) {
        long now = System.nanoTime();
        float dt = lastSprayFrame == 0 ? 0
                : Math.min(0.1f, (now - lastSprayFrame) / 1.0e9f);
        lastSprayFrame = now;
        class_243 cam = event.camera().field_63078;
        // 70 drops a second for each spray this frame.
        sprayOwed += dt * 70f;
        // Taken out before the loop, so frames with no spray drop their share instead of saving up
        // a burst.
        int spawn = (int) sprayOwed;
        sprayOwed -= spawn;
        for (Spray spray : sprays) {
            class_243 tip = cam.method_1031(
                    spray.tip.x, spray.tip.y, spray.tip.z);
            if (tip.method_1025(spray.owner) > 16) continue;
            // 900 drops at most, across all sprays.
            for (int i = 0; i < spawn && droplets.size() < 900; i++) {
                Droplet d = new Droplet();
                d.x = tip.field_1352;
                d.y = tip.field_1351;
                d.z = tip.field_1350;
                float speed = 5f + sprayRandom.nextFloat() * 3f;
                d.vx = spray.along.x * speed + sprayRandom.nextGaussian() * 0.9;
                d.vy = spray.along.y * speed + sprayRandom.nextGaussian() * 0.9;
                d.vz = spray.along.z * speed + sprayRandom.nextGaussian() * 0.9;
                d.life = 0.7f + sprayRandom.nextFloat() * 0.6f;
                d.size = 0.03f + sprayRandom.nextFloat() * 0.05f;
                droplets.add(d);
            }
        }
        sprays.clear();
        if (droplets.isEmpty()) return;
        class_4588 c = FxRender.textured(event, GLOW, true, false);
        java.util.Iterator<Droplet> it = droplets.iterator();
        while (it.hasNext()) {
            Droplet d = it.next();
            d.age += dt;
            if (d.age > d.life) {
                it.remove();
                continue;
            }
            d.vy -= 7f * dt;
            /* drag, so they bloom and hang instead of snapping */
            d.vx *= 1.0 - 0.8 * dt;
            d.vz *= 1.0 - 0.8 * dt;
            d.x += d.vx * dt;
            d.y += d.vy * dt;
            d.z += d.vz * dt;
            // Size grows with age, up to 2.3 times its start for a drop that lives 1.3 s.
            float fade = 1f - d.age / d.life;
            int color = FxRender.mix(0xFFFFFFFF, 0xFFFFE7A0, d.age / d.life);
            FxRender.billboard(event, c, (float) (d.x - cam.field_1352),
                    (float) (d.y - cam.field_1351), (float) (d.z - cam.field_1350),
                    d.size * (1f + d.age), 0, FxRender.fade(color, fade));
        }
    }

    /** Raises the head, body, arms and legs by the given model pixels. */
    private static void lift(class_591 model, float pixels) {
        class_630[] parts = {
                model.field_3398, model.field_3391, model.field_3401, model.field_27433,
                model.field_3392, model.field_3397};
        // The model's y points down, so subtracting raises a part. One block is 16 pixels.
        for (class_630 part : parts) part.field_3656 -= pixels;
    }

    private static float seatHeight(float seconds) {
        /* The car's pitch sway, felt at the seat's distance from its centre. */
        float pitch = 0.05f * class_3532.method_15374(seconds * 1.3f);
        // The pitch sway of ±0.05 at HOOD_SEAT moves the seat by up to ±0.105 blocks.
        return 1.155f + CarsModule.showLift(seconds) + HOOD_SEAT * pitch;
    }

    /** Poses the model for the emote this player is playing, if any. */
    public void pose(class_591 model, class_10055 state) {
        // A non-negative time means emoteFor has an emote to give, so the switch below never sees
        // null.
        float t = elapsed(state);
        if (t < 0) return;
        switch (emoteFor(state)) {
            case BAND_SPREAD -> poseBandSpread(model, t);
            case MONEY_RAIN -> poseMoneyRain(model, t);
            case FLEX -> poseFlex(model, t);
            case BITCOIN_RAIN -> poseBitcoinRain(model, t);
            case WATCH_FLEX -> poseWatchFlex(model, t);
            case WATCH_CHECK -> poseWatchCheck(model, t);
            case WATCH_SHINE -> poseWatchShine(model, t);
            case SCOTCH_POUR -> poseScotchPour(model, t);
            // Both held devices share one pose and differ only in what the feature draws.
            case PHONE_FLEX, LEDGER_FLEX -> poseHoldUp(model, t);
            case MAYBACH_BOUNCE -> poseMaybachBounce(model, t);
            case CHAMPAGNE -> poseChampagne(model, t);
            case MONEY_COUNTER -> poseMoneyCounter(model, t);
            case BITCOIN_FLIP -> poseBitcoinFlip(model, t);
            case HODL -> poseHodl(model, t);
            case SUPPORT_DESK -> poseSupportDesk(model, t);
            case MAYBACH_LAPTOP -> poseMaybachLaptop(model, t);
            case LEDGER_PLUG -> poseLedgerPlug(model, t);
        }
    }

    /**
     * The laptop held in the left hand while the right reaches over and plugs
     * the Ledger in, then a nod once it is done.
     */
    private static void poseLedgerPlug(class_591 model, float t) {
        float in = ease(t / 6f);
        // The reach starts at tick 8 and ends at 22, exactly PLUG_IN, so the Ledger is in place
        // when it beeps.
        float reach = ease((t - 8f) / 14f); /* the right hand reaches once the left is up */
        blend(model.field_27433, in, -1.20f, 0.45f, 0.0f);
        blend(model.field_3401, in, -1.30f + reach * 0.05f, -0.05f - reach * 0.50f, 0.0f);
        /* A nod once the Ledger is done. */
        float nod = t > PLUG_DONE ? 0.08f * class_3532.method_15374((t - PLUG_DONE) * 0.6f) : 0f;
        model.field_3398.field_3654 = class_3532.method_16439(in, model.field_3398.field_3654, 0.45f + nod);
        model.field_3398.field_3675 = class_3532.method_16439(in, model.field_3398.field_3675, 0.1f);
    }

    /** Both arms forward onto the keyboard, typing. */
    private static void poseSupportDesk(class_591 m, float t) {
        float in = ease(t / 5f);
        /* Both hands typing, out of step. */
        blend(m.field_3401, in, -0.78f + typing(t, 0), -0.32f, 0.04f);
        blend(m.field_27433, in, -0.78f + typing(t, 1), 0.32f, -0.04f);
        /* Reading the screen, glancing side to side. */
        float look = class_3532.method_15363(
                class_3532.method_15374(t * 0.06f) * 3f, -1f, 1f);
        m.field_3398.field_3654 = class_3532.method_16439(in, m.field_3398.field_3654, 0.05f);
        m.field_3398.field_3675 = class_3532.method_16439(in, m.field_3398.field_3675, 0.28f * look);
    }

    /** How far a typing hand dips: bursts of presses with pauses between. */
    private static float typing(float t, int hand) {
        // Each 80-tick cycle has a 60-tick burst with 6-tick ramps in and out, then 20 ticks of
        // pause. The second hand runs 3 ticks behind.
        float cycle = (t + hand * 3) % 80f; /* a pause after each burst */
        float burst = cycle < 60f
                ? class_3532.method_15363(cycle / 6f, 0f, 1f)
                * class_3532.method_15363((60f - cycle) / 6f, 0f, 1f) : 0f;
        // Hand 1 is half a phase on, so the two hands press 4 ticks apart. Each press takes the
        // first 30% of its 8 ticks.
        float phase = (t * 0.125f + hand * 0.5f) % 1f; /* one press every 8 ticks */
        float press = phase < 0.3f
                ? class_3532.method_15374((float) Math.PI * phase / 0.3f) : 0f;
        // The result runs from −0.025 to 0.015 radians and is 0 during the pause.
        return burst * (-0.025f + 0.04f * press);
    }

    /** Typing on a laptop on your lap, seated on the Maybach. */
    private static void poseMaybachLaptop(class_591 m, float t) {
        float in = ease(t / 6f);
        blend(m.field_3392, in, -1.25f, 0.1f, 0.03f);
        blend(m.field_3397, in, -1.25f, -0.1f, -0.03f);
        blend(m.field_3401, in, -0.85f + typing(t, 0), -0.3f, 0.04f);
        blend(m.field_27433, in, -0.85f + typing(t, 1), 0.3f, -0.04f);
        m.field_3398.field_3654 = class_3532.method_16439(in, m.field_3398.field_3654,
                0.45f + 0.04f * class_3532.method_15374(t * 0.3f));
        /* Seated on the show car, so the body rises with the seat. */
        float hips = seatHeight(t / 20f) + 0.12f - 0.75f;
        // With showLift ignored, hips is 1.155 + 0.12 − 0.75 = 0.525 blocks, about 8.96 pixels.
        // Keep this formula equal to poseMaybachBounce and cameraLift.
        lift(m, in * hips * 16f / 0.9375f);
    }

    private static void poseMoneyCounter(class_591 model, float t) {
        float raise = ease(t / 5f);
        float feed = class_3532.method_15374(t * 0.6f);
        /* Both arms over the counter feeding bills, head down watching. */
        blend(model.field_3401, raise, -0.95f + feed * 0.12f, -0.20f, 0.05f);
        blend(model.field_27433, raise, -0.80f - feed * 0.05f, 0.35f, -0.05f);
        model.field_3398.field_3654 = class_3532.method_16439(raise, model.field_3398.field_3654, 0.55f);
        model.field_3398.field_3675 = class_3532.method_16439(
                raise, model.field_3398.field_3675, 0.08f * class_3532.method_15374(t * 0.15f));
    }

    private static void poseBitcoinFlip(class_591 model, float t) {
        float raise = ease(t / 5f);
        // Uses the same phase as flip(), so the flick opens each 24-tick flip.
        float p = (t % FLIP_TICKS) / FLIP_TICKS;
        /* The thumb flick at the start of each flip. */
        float flick = p < 0.1f ? class_3532.method_15374(p / 0.1f * (float) Math.PI) : 0f;
        blend(model.field_3401, raise, -1.25f - flick * 0.25f, -0.15f, 0f);
        blend(model.field_27433, raise, -0.35f, 0.1f, 0.05f);
        model.field_3398.field_3654 = class_3532.method_16439(
                raise, model.field_3398.field_3654,
                -0.35f * class_3532.method_15374(p * (float) Math.PI) + 0.1f);
    }

    /** The flip's motion: height in blocks and the coin's spin angle. */
    private static float[] flip(float t) {
        float p = (t % FLIP_TICKS) / FLIP_TICKS;
        // Height peaks at 0.9 mid-flip. The coin turns 2.5 times per flip.
        return new float[]{3.6f * p * (1f - p), p * (float) Math.PI * 2f * 2.5f};
    }

    private static void poseHodl(class_591 model, float t) {
        float raise = ease(t / 6f);
        float bob = class_3532.method_15374(t * 0.5f) * 0.06f; /* a slight bob */
        /* Both arms up over the head. */
        blend(model.field_3401, raise, -2.95f + bob, 0.0f, 0.32f);
        blend(model.field_27433, raise, -2.95f + bob, 0.0f, -0.32f);
        model.field_3398.field_3654 = class_3532.method_16439(raise, model.field_3398.field_3654, -0.35f); /* looking up at the coin */
    }

    /** How far the coin rises above the head, in model pixels. */
    private static float hodlLift(float t) {
        // At full raise the coin bobs between 0.4 and 1.6 pixels.
        return ease(t / 6f) * (1f + class_3532.method_15374(t * 0.5f) * 0.6f);
    }

    private static void poseBandSpread(class_591 model, float t) {
        float raise = ease(t / 5f);
        float beat = class_3532.method_15374(t * 0.55f);
        /* Out to the sides with a little beat, wrists cocked. */
        blend(model.field_3401, raise, -1.30f + beat * 0.10f, 0.32f, 0.08f);
        blend(model.field_27433, raise, -1.30f - beat * 0.10f, -0.32f, -0.08f);
        /* A little head bob. */
        model.field_3398.field_3654 += raise * 0.08f * class_3532.method_15374(t * 1.1f);
    }

    /** Both arms throwing bills in turn. */
    private static void poseMoneyRain(class_591 m, float t) {
        float raise = ease(t / 4f);
        blend(m.field_3401, raise, throwAngle(t / THROW_TICKS), 0.1f, 0.28f);
        blend(m.field_27433, raise, throwAngle(t / THROW_TICKS + 0.5f), -0.1f, -0.28f);
        /* Head tipped back to watch them fall. */
        m.field_3398.field_3654 = class_3532.method_16439(raise, m.field_3398.field_3654, -0.3f);
    }

    /** Arm pitch through one throw: a quick lift, then a slow drop. */
    private static float throwAngle(float cycle) {
        float p = cycle - (float) Math.floor(cycle);
        // The arm lifts over the first 30% of a throw and then drops back to 10% of its lift, so
        // the pitch swings between −0.7 and −2.9 radians.
        float up = p < 0.3f ? ease(p / 0.3f)
                : 1f - ease((p - 0.3f) / 0.7f) * 0.9f;
        return -0.7f - up * 2.2f;
    }

    /** The stack held in the left hand, the right flicking bills off it. */
    private static void poseFlex(class_591 m, float t) {
        float raise = ease(t / 5f);
        // The same FLICK_TICKS as the FLEX beat in spawnRain, so each flick throws a bill.
        float p = (t % FLICK_TICKS) / FLICK_TICKS;
        float flick = class_3532.method_15374(p * (float) Math.PI);
        blend(m.field_27433, raise, -1.0f, 0.45f, -0.05f);
        blend(m.field_3401, raise, -1.2f - flick * 0.3f, -0.55f + flick * 0.15f, 0.05f);
        m.field_3398.field_3654 = class_3532.method_16439(raise, m.field_3398.field_3654, 0.4f);
        m.field_3398.field_3675 = class_3532.method_16439(raise, m.field_3398.field_3675, 0.15f);
    }

    /** Both arms up, pumping, while the coins fall. */
    private static void poseBitcoinRain(class_591 m, float t) {
        float raise = ease(t / 6f);
        float beat = class_3532.method_15374(t * 0.5f);
        blend(m.field_3401, raise, -2.75f + beat * 0.12f, 0f, -0.5f);
        blend(m.field_27433, raise, -2.75f - beat * 0.12f, 0f, 0.5f);
        m.field_3398.field_3654 = class_3532.method_16439(raise, m.field_3398.field_3654, -0.6f);
    }

    /** The watch arm turned out, the wrist rolling to catch the light. */
    private static void poseWatchFlex(class_591 model, float t) {
        float raise = ease(t / 6f);
        /* The wrist turn that flashes it (roll about the forearm axis). */
        float twist = 0.28f * class_3532.method_15374(t * 0.22f);
        // −1.8707964 is −(π/2 + 0.3).
        blend(model.field_27433, raise, 0f, (float) Math.PI / 2 + twist, -1.8707964f);
        /* The free hand comes up beside the wrist. */
        blend(model.field_3401, raise,
                -1.45f + 0.05f * class_3532.method_15374(t * 0.5f), -0.75f, 0f);
        /* Head turned to the watch. */
        model.field_3398.field_3675 = class_3532.method_16439(raise, model.field_3398.field_3675, 0.55f);
        model.field_3398.field_3654 = class_3532.method_16439(raise, model.field_3398.field_3654, 0.1f);
    }

    /** Watch raised, head down and turned to read it. */
    private static void poseWatchCheck(class_591 model, float t) {
        float raise = ease(t / 5f);
        blend(model.field_27433, raise, -1.55f,
                0.75f + 0.08f * class_3532.method_15374(t * 0.3f), 0f);
        blend(model.field_3401, raise, -1.0f, -0.65f, 0f);
        model.field_3398.field_3654 = class_3532.method_16439(raise, model.field_3398.field_3654, 0.55f); /* eyes down to the watch */
        model.field_3398.field_3675 = class_3532.method_16439(raise, model.field_3398.field_3675, 0.35f);
    }

    /** The watch arm raised high to the light. */
    private static void poseWatchShine(class_591 model, float t) {
        float raise = ease(t / 5f);
        /* Wrist up high, swinging slowly. */
        blend(model.field_27433, raise, -2.55f,
                0.6f * class_3532.method_15374(t * 0.35f), -0.25f);
        blend(model.field_3401, raise, -0.35f, 0.0f, 0.12f);
        /* Looking up at it. */
        model.field_3398.field_3654 = class_3532.method_16439(raise, model.field_3398.field_3654, -0.35f);
        model.field_3398.field_3675 = class_3532.method_16439(raise, model.field_3398.field_3675, 0.3f);
    }

    /** The pour: the left hand out front, the right raising the bottle over it. */
    private static void poseScotchPour(class_591 model, float t) {
        float raise = ease(t / 6f);
        /* The left hand out front, where the wine lands. */
        blend(model.field_27433, raise, -1.6f, 0.4f, -1.8f);
        /* The bottle raised in the right hand, with a slight sway. */
        blend(model.field_3401, raise, -2.8f + 0.05f * class_3532.method_15374(t * 0.4f), -0.8f, 0f);
        model.field_3398.field_3654 = class_3532.method_16439(raise, model.field_3398.field_3654, 0.5f); /* looking down at the pour */
        model.field_3398.field_3675 = class_3532.method_16439(raise, model.field_3398.field_3675, 0.1f);
    }

    /** One hand up to eye level holding the device. */
    private static void poseHoldUp(class_591 model, float t) {
        float raise = ease(t / 5f);
        /* The device held at eye level with a slight sway, the other hand
         * out. */
        blend(model.field_3401, raise, -1.75f + 0.05f * class_3532.method_15374(t * 0.5f),
                -0.25f, 0.08f * class_3532.method_15374(t * 0.3f));
        blend(model.field_27433, raise, -1.35f, 0.45f, 0f);
        model.field_3398.field_3654 = class_3532.method_16439(raise, model.field_3398.field_3654, 0.1f);
    }

    /** How far the camera rises while you sit on the Maybach, in blocks. */
    public float cameraLift(float tickProgress) {
        if (isEnabled() && onMaybach(playing) && mc.field_1724 != null) {
            float t = mc.field_1724.field_6012 - startTick + tickProgress;
            // Eased in over the same 6 ticks as the seated poses, so the view rises with the body.
            return ease(t / 6f) * (seatHeight(t / 20f) + 0.12f - 0.75f);
        }
        return 0f;
    }

    /** Seated on the Maybach, throwing bills to the beat. */
    private static void poseMaybachBounce(class_591 model, float t) {
        float in = ease(t / 6f);
        blend(model.field_3392, in, -1.25f, 0.14f, 0.05f);
        blend(model.field_3397, in, -1.25f, -0.14f, -0.05f);
        blend(model.field_3401, in, throwAngle(t / THROW_TICKS), 0.1f, 0.28f);
        blend(model.field_27433, in, throwAngle(t / THROW_TICKS + 0.5f), -0.1f, -0.28f);
        model.field_3398.field_3654 = class_3532.method_16439(in, model.field_3398.field_3654,
                -0.25f + 0.12f * class_3532.method_15374(t * 0.83f));
        float hips = seatHeight(t / 20f) + 0.12f - 0.75f;
        // Same hips formula as poseMaybachLaptop and cameraLift, so the body and the camera rise
        // together.
        lift(model, in * hips * 16f / 0.9375f);
    }

    /* Draws the emote props on the player model. */
    private final class Feature extends class_3887<class_10055, class_591> {
        Feature(class_3883<class_10055, class_591> context) {
            super(context);
        }

        @Override
        public void method_4199(class_4587 matrices,
                                class_11659 queue, int light, class_10055 state,
                                float headYaw, float headPitch) {
            float t = elapsed(state);
            if (t < 0) return;
            switch (emoteFor(state)) {
                case BAND_SPREAD -> {
                    float spread = EmotesModule.spread(t);
                    // The right arm fans with side −1 and the left with +1, mirroring each other.
                    fan(matrices, queue, method_17165().field_3401, -1, BILLS, spread, light);
                    fan(matrices, queue, method_17165().field_27433, 1, BILLS, spread, light);
                }
                /* A few bills in each fist to throw. */
                case MONEY_RAIN, MAYBACH_BOUNCE -> {
                    fan(matrices, queue, method_17165().field_3401, -1, 3, 0.7f, light);
                    fan(matrices, queue, method_17165().field_27433, 1, 3, 0.7f, light);
                }
                /* The stack of cash in the left hand. */
                case FLEX -> {
                    matrices.method_22903();
                    method_17165().field_27433.method_22703(matrices);
                    queue.method_73483(matrices, cutout(BILL),
                            (pose, consumer) -> drawStack(pose, consumer, true, light));
                    queue.method_73483(matrices, cutout(CASH_SIDE),
                            (pose, consumer) -> drawStack(pose, consumer, false, light));
                    matrices.method_22909();
                }
                /* The watch rides the left arm. */
                case WATCH_FLEX, WATCH_CHECK, WATCH_SHINE, SCOTCH_POUR -> {
                    /* Draw the watch unless the cosmetics already show one. */
                    if (!DradaNor.getModules().get(CosmeticsModule.class)
                            .showsWatch(state)) {
                        CosmeticsModule.submitWatch(
                                matrices, queue, method_17165().field_27433,
                                CosmeticsModule.Watch.ICED, light, state.field_53328);
                    }
                    class_243 owner = new class_243(
                            state.field_53325, state.field_53326, state.field_53327);
                    Vector3f watchAt = at(matrices, method_17165().field_27433,
                            0.235f, 0.515f, 0.0f);
                    /* The pour draws a bottle in the right hand and a stream
                     * from its tip to the watch hand instead of sparkles. */
                    if (emoteFor(state) != Emote.SCOTCH_POUR) {
                        sparkles.add(new Sparkle(watchAt, owner, state.field_53328));
                        break;
                    }
                    matrices.method_22903();
                    method_17165().field_3401.method_22703(matrices);
                    queue.method_73483(matrices, cutout(BOTTLE),
                            (pose, c) -> drawBottle(pose, c, light));
                    matrices.method_22909();
                    // The pour starts only once the 6-tick raise of poseScotchPour is done.
                    if (t > 6) {
                        pours.add(new Pour(
                                at(matrices, method_17165().field_3401, 0.0f, 0.63f, 0.62f),
                                watchAt, owner, state.field_53328));
                    }
                }
                /* A phone or a Ledger held in the right hand. */
                case PHONE_FLEX, LEDGER_FLEX -> {
                    matrices.method_22903();
                    method_17165().field_3401.method_22703(matrices);
                    boolean phone = emoteFor(state)
                            == EmotesModule.Emote.PHONE_FLEX;
                    /* Screen and body use different textures, so they are
                     * submitted separately. */
                    queue.method_73483(matrices,
                            EmotesModule.cutout(phone ? PHONE_SCREEN : LEDGER_SCREEN),
                            (pose, c) -> drawHeldDevice(pose, c, phone, true));
                    queue.method_73483(matrices, cutout(DEVICE_BODY),
                            (pose, c) -> drawHeldDevice(pose, c, phone, false));
                    matrices.method_22909();
                }
                /* The bottle in the right hand; once popped, the spray comes
                 * off its tip. */
                case CHAMPAGNE -> {
                    matrices.method_22903();
                    method_17165().field_3401.method_22703(matrices);
                    queue.method_73483(matrices, cutout(CHAMPAGNE_BOTTLE),
                            (pose, c) -> drawChampagneBottle(pose, c, light));
                    matrices.method_22909();
                    // After tick 32, the same tick as the first spray sound.
                    if (t > 32) {
                        Vector3f tip = at(matrices, method_17165().field_3401,
                                0.0f, 1.03f, 0.0f);
                        Vector3f base = at(matrices, method_17165().field_3401,
                                0.0f, 0.60f, 0f);
                        // The direction runs from 0.60 to 1.03 along the arm, the bottle's neck.
                        sprays.add(new Spray(tip, new Vector3f(tip).sub(base).normalize(),
                                new class_243(state.field_53325, state.field_53326, state.field_53327)));
                    }
                }
                case MONEY_COUNTER -> fan(matrices, queue, method_17165().field_3401, -1, 3, 0.35f, light);
                /* The coin spins up off the thumb and back down. */
                case BITCOIN_FLIP -> {
                    float[] f = flip(t);
                    matrices.method_22903();
                    method_17165().field_3401.method_22703(matrices);
                    // The flip height is applied along the arm's −z.
                    matrices.method_46416(-0.0625f, 0.66f, -0.20f - f[0]);
                    matrices.method_22907(class_7833.field_40718.rotation(f[1]));
                    matrices.method_22907(class_7833.field_40714.rotation((float) Math.PI / 2));
                    queue.method_73483(matrices, cutout(BTC),
                            (pose, c) -> drawCoin(pose, c, 0.14f, light));
                    matrices.method_22909();
                }

                /* The coin hovers over the head. */
                case HODL -> {
                    matrices.method_22903();
                    // (−13.5 − lift) / 16 blocks. The model's y points down, so a larger lift
                    // rides higher; a lift of 1 gives −0.90625.
                    matrices.method_46416(0f, (-13.5f - hodlLift(t)) / 16f, 0f);
                    queue.method_73483(matrices, cutout(BTC),
                            (pose, c) -> drawCoin(pose, c, 0.34f, light));
                    matrices.method_22909();
                }
                /* The laptop rests across the thighs. */
                case MAYBACH_LAPTOP -> {
                    matrices.method_22903();
                    method_17165().field_3392.method_22703(matrices);
                    matrices.method_46416(0.119f, 0.10f, -0.125f);
                    laptop(matrices, queue, light, 0.46f);
                    matrices.method_22909();
                }
                case LEDGER_PLUG -> {
                    /* The laptop in the left hand. */
                    matrices.method_22903();
                    method_17165().field_27433.method_22703(matrices);
                    matrices.method_46416(-0.20f, 0.28f, -0.125f);
                    laptop(matrices, queue, light, 0.36f);
                    matrices.method_22909();
                    /* The Ledger in the right. */
                    matrices.method_22903();
                    method_17165().field_3401.method_22703(matrices);
                    queue.method_73483(matrices, cutout(LEDGER_SCREEN),
                            (pose, c) -> drawHeldDevice(pose, c, false, true));
                    queue.method_73483(matrices, cutout(DEVICE_BODY),
                            (pose, c) -> drawHeldDevice(pose, c, false, false));
                    matrices.method_22909();
                }
            }
        }

        /* The laptop textures. */
        private static final class_2960 LAPTOP_BODY = class_2960.method_60655("dradanor", "textures/larp/laptop_body.png");
        private static final class_2960 LAPTOP_SCREEN = class_2960.method_60655("dradanor", "textures/larp/laptop_screen.png");

        /** A laptop, base and tilted lid, at the current pose. */
        private void laptop(class_4587 matrices, class_11659 queue, int light, float length) {
            queue.method_73483(matrices, cutout(LAPTOP_BODY),
                    (pose, c) -> laptopBox(pose, c, light, -0.19f, 0f, -0.025f, 0.19f, length, 0f));
            matrices.method_22903();
            // The lid hinges at the far edge of the base and tilts back 0.25 radians.
            matrices.method_46416(0f, length, -0.025f);
            matrices.method_22907(class_7833.field_40714.rotation(0.25f));
            queue.method_73483(matrices, cutout(LAPTOP_BODY),
                    (pose, c) -> laptopBox(pose, c, light, -0.19f, 0f, -0.30f, 0.19f, 0.016f, 0f));
            queue.method_73483(matrices, cutout(LAPTOP_SCREEN),
                    (pose, c) -> laptopScreen(pose, c));
            matrices.method_22909();
        }

        /** Where a point in a limb's space lands, relative to the camera. */
        private Vector3f at(class_4587 matrices, class_630 limb,
                            float x, float y, float z) {
            matrices.method_22903();
            limb.method_22703(matrices);
            // The result is relative to the camera, as at()'s doc states, and is what Pour,
            // Sparkle and Spray store.
            Vector3f point = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, z));
            matrices.method_22909();
            return point;
        }

        private void fan(class_4587 matrices,
                         class_11659 queue, class_630 arm,
                         int side, int bills, float spread, int light) {
            matrices.method_22903();
            /* The limb's own transform brings the bills to the fist. */
            arm.method_22703(matrices);
            queue.method_73483(matrices, cutout(BILL),
                    (pose, consumer) -> drawFan(pose, consumer, side, bills, spread, light));
            matrices.method_22909();
        }
    }

    private static void drawFan(class_4587.class_4665 pose, class_4588 c,
                                int side, int bills, float spread, int light) {
        /* In the arm's space: the bills fan out from the fist like cards. */
        float fistX = side * 0.0625f, fistY = 0.6f, fistZ = -0.02f;
        for (int i = 0; i < bills; i++) {
            // bills − 1 is the divisor, and callers pass 3 or BILLS. With 7 bills and spread 1.9
            // the angles step by about 0.317, from −0.95 to +0.95.
            float angle = side * (-spread / 2 + spread * i / (bills - 1));
            Vector3f along = new Vector3f(
                    class_3532.method_15374(angle), 0, -class_3532.method_15362(angle));
            Vector3f across = new Vector3f(
                    class_3532.method_15362(angle), 0, class_3532.method_15374(angle))
                    .mul(BILL_WIDTH / 2);
            // Each bill sits 0.004 above the one before, so the layered quads do not fight for
            // depth.
            Vector3f base = new Vector3f(fistX, fistY + i * 0.004f, fistZ)
                    .add(new Vector3f(along).mul(-0.04f));
            Vector3f tip = new Vector3f(base).add(new Vector3f(along).mul(BILL_LENGTH));
            Vector3f normal = new Vector3f(along).cross(across).normalize();
            billVertex(c, pose, new Vector3f(base).sub(across), 0f, 0f, light, normal);
            billVertex(c, pose, new Vector3f(base).add(across), 0f, 1f, light, normal);
            billVertex(c, pose, new Vector3f(tip).add(across), 1f, 1f, light, normal);
            billVertex(c, pose, new Vector3f(tip).sub(across), 1f, 0f, light, normal);
        }
    }

    /**
     * A phone or Ledger held flat in the hand, drawn as either its screen or
     * its body.
     */
    private static void drawHeldDevice(class_4587.class_4665 pose, class_4588 c,
                                       boolean phone, boolean screen) {
        float x1 = phone ? -0.1f : -0.17f, x2 = phone ? 0.1f : 0.1f;
        float z1 = phone ? -0.42f : -0.16f, z2 = -0.02f;
        float y1 = 0.64f, y2 = 0.67f;
        // The same light value laptopScreen uses, so screens and bodies ignore the world light.
        int full = 0x00F000F0;
        if (screen) {
            /* The screen, inset and just above the body's top face. */
            float inset = 0.012f;
            // 0.001 above the body's top face, so the screen is not hidden by it.
            float y = y2 + 0.001f;
            Vector3f n = new Vector3f(0, 1, 0);
            billVertex(c, pose, new Vector3f(x1 + inset, y, z1 + inset), 0, 0, full, n);
            billVertex(c, pose, new Vector3f(x2 - inset, y, z1 + inset), 1, 0, full, n);
            billVertex(c, pose, new Vector3f(x2 - inset, y, z2 - inset), 1, 1, full, n);
            billVertex(c, pose, new Vector3f(x1 + inset, y, z2 - inset), 0, 1, full, n);
            return;
        }
        /* The body, and for the Ledger a steel side piece. */
        float[] black = {0.05f, 0.05f, 0.45f, 0.45f};
        float[] steel = {0.05f, 0.55f, 0.45f, 0.95f};
        prop(c, pose, full, x1, y1, z1, x2, y2, z2, black);
        if (!phone) {
            prop(c, pose, full, 0.06f, y1 - 0.006f, z1 - 0.01f,
                    0.16f, y2 + 0.006f, z2 + 0.01f, steel);
        }
    }

    /** A box with the same uv rect on all six faces. */
    private static void prop(class_4588 c, class_4587.class_4665 pose, int light,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float[] uv) {
        float[][][] faces = {
                {{x1, y1, z1}, {x2, y1, z1}, {x2, y2, z1}, {x1, y2, z1}},
                {{x2, y1, z2}, {x1, y1, z2}, {x1, y2, z2}, {x2, y2, z2}},
                {{x1, y1, z2}, {x1, y1, z1}, {x1, y2, z1}, {x1, y2, z2}},
                {{x2, y1, z1}, {x2, y1, z2}, {x2, y2, z2}, {x2, y2, z1}},
                {{x1, y1, z2}, {x2, y1, z2}, {x2, y1, z1}, {x1, y1, z1}},
                {{x1, y2, z1}, {x2, y2, z1}, {x2, y2, z2}, {x1, y2, z2}}};
        Vector3f[] normals = {new Vector3f(0, 0, -1), new Vector3f(0, 0, 1),
                new Vector3f(-1, 0, 0), new Vector3f(1, 0, 0),
                new Vector3f(0, -1, 0), new Vector3f(0, 1, 0)};
        // uv holds {u1, v1, u2, v2}, and every face gets the same corners.
        float[][] corners = {{uv[0], uv[1]}, {uv[2], uv[1]}, {uv[2], uv[3]}, {uv[0], uv[3]}};
        for (int f = 0; f < 6; f++) for (int k = 0; k < 4; k++) {
            billVertex(c, pose, new Vector3f(faces[f][k][0], faces[f][k][1], faces[f][k][2]),
                    corners[k][0], corners[k][1], light, normals[f]);
        }
    }

    /** The wine bottle texture. */
    private static final class_2960 BOTTLE =
            class_2960.method_60655("dradanor", "textures/larp/bottle.png");

    /** The champagne bottle texture. */
    private static final class_2960 CHAMPAGNE_BOTTLE =
            class_2960.method_60655("dradanor", "textures/larp/champagne.png");

    /** An upright champagne bottle: body, label, shoulder, neck and foil. */
    private static void drawChampagneBottle(class_4587.class_4665 pose, class_4588 c, int light) {
        /* uv rects: glass, label, foil. */
        float[] g = {0, 0, 0.5f, 1}, lb = {0.5f, 0.3f, 1, 0.65f},
                fl = {0.5f, 0.03f, 1, 0.20f};
        prop(c, pose, light, -0.075f, 0.5f, -0.075f, 0.075f, 0.83f, 0.075f, g);
        prop(c, pose, light, -0.077f, 0.6f, -0.077f, 0.077f, 0.72f, 0.077f, lb);
        prop(c, pose, light, -0.05f, 0.83f, -0.05f, 0.05f, 0.88f, 0.05f, g);
        prop(c, pose, light, -0.032f, 0.88f, -0.032f, 0.032f, 1.0f, 0.032f, g);
        prop(c, pose, light, -0.036f, 0.9f, -0.036f, 0.036f, 1.02f, 0.036f, fl);
    }

    /** The screen textures of the held devices. */
    private static final class_2960 PHONE_SCREEN =
            class_2960.method_60655("dradanor", "textures/larp/phone_screen.png");
    private static final class_2960 LEDGER_SCREEN =
            class_2960.method_60655("dradanor", "textures/larp/ledger_screen.png");

    /** The held devices' body texture. */
    private static final class_2960 DEVICE_BODY =
            class_2960.method_60655("dradanor", "textures/larp/camera.png");

    /** The wine bottle lying along the hand, neck forward. */
    private static void drawBottle(class_4587.class_4665 pose, class_4588 c, int light) {
        float[] g = {0, 0, 0.5f, 1}, lb = {0.5f, 0.3f, 1, 0.65f},
                fl = {0.5f, 0.05f, 1, 0.16f};
        prop(c, pose, light, -0.095f, 0.535f, -0.12f, 0.095f, 0.725f, 0.3f, g);
        prop(c, pose, light, -0.097f, 0.533f, 0.0f, 0.097f, 0.727f, 0.17f, lb);
        prop(c, pose, light, -0.065f, 0.565f, 0.3f, 0.065f, 0.695f, 0.36f, g);
        prop(c, pose, light, -0.034f, 0.596f, 0.36f, 0.034f, 0.664f, 0.6f, g);
        prop(c, pose, light, -0.037f, 0.593f, 0.5f, 0.037f, 0.667f, 0.61f, fl);
    }

    /** The fist of folded cash in the arm's hand space. */
    private static void drawStack(class_4587.class_4665 pose, class_4588 c,
                                  boolean faces, int light) {
        float cx = 0.0625f; /* the arm's own model x */
        float x1 = cx - 0.17f, x2 = cx + 0.17f;
        float y1 = 0.5f, y2 = 0.66f;
        float z1 = -0.215f, z2 = -0.125f;
        if (faces) {
            /* front and back, with the bill texture */
            face(c, pose, light, new Vector3f(x1, y1, z1), new Vector3f(x2, y1, z1),
                    new Vector3f(x2, y2, z1), new Vector3f(x1, y2, z1),
                    new Vector3f(0, 0, -1));
            face(c, pose, light, new Vector3f(x1, y2, z2), new Vector3f(x2, y2, z2),
                    new Vector3f(x2, y1, z2), new Vector3f(x1, y1, z2),
                    new Vector3f(0, 0, 1));
            return;
        }
        /* the edges, with the cash side texture */
        face(c, pose, light, new Vector3f(x1, y1, z2), new Vector3f(x2, y1, z2),
                new Vector3f(x2, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(0, -1, 0));
        face(c, pose, light, new Vector3f(x1, y2, z1), new Vector3f(x2, y2, z1),
                new Vector3f(x2, y2, z2), new Vector3f(x1, y2, z2), new Vector3f(0, 1, 0));
        face(c, pose, light, new Vector3f(x1, y1, z2), new Vector3f(x1, y1, z1),
                new Vector3f(x1, y2, z1), new Vector3f(x1, y2, z2), new Vector3f(-1, 0, 0));
        face(c, pose, light, new Vector3f(x2, y1, z1), new Vector3f(x2, y1, z2),
                new Vector3f(x2, y2, z2), new Vector3f(x2, y2, z1), new Vector3f(1, 0, 0));
    }

    /** A box with the whole texture on each of its six faces. */
    private static void laptopBox(class_4587.class_4665 pose, class_4588 c, int light, float x1, float y1,
                                  float z1, float x2, float y2, float z2) {
        face(c, pose, light, new Vector3f(x1, y1, z1), new Vector3f(x2, y1, z1),
                new Vector3f(x2, y2, z1), new Vector3f(x1, y2, z1), new Vector3f(0, 0, -1));
        face(c, pose, light, new Vector3f(x1, y2, z2), new Vector3f(x2, y2, z2),
                new Vector3f(x2, y1, z2), new Vector3f(x1, y1, z2), new Vector3f(0, 0, 1));
        face(c, pose, light, new Vector3f(x1, y1, z2), new Vector3f(x2, y1, z2),
                new Vector3f(x2, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(0, -1, 0));
        face(c, pose, light, new Vector3f(x1, y2, z1), new Vector3f(x2, y2, z1),
                new Vector3f(x2, y2, z2), new Vector3f(x1, y2, z2), new Vector3f(0, 1, 0));
        face(c, pose, light, new Vector3f(x1, y1, z2), new Vector3f(x1, y1, z1),
                new Vector3f(x1, y2, z1), new Vector3f(x1, y2, z2), new Vector3f(-1, 0, 0));
        face(c, pose, light, new Vector3f(x2, y1, z1), new Vector3f(x2, y1, z2),
                new Vector3f(x2, y2, z2), new Vector3f(x2, y2, z1), new Vector3f(1, 0, 0));
    }

    /** The laptop's screen on the inside of the lid, at full brightness. */
    private static void laptopScreen(class_4587.class_4665 pose, class_4588 c) {
        int light = 0x00F000F0;
        float x1 = -0.175f, x2 = 0.175f, top = -0.287f, bottom = -0.012f;
        float y = -0.002f;
        /* one winding */
        face(c, pose, light, new Vector3f(x2, y, top),
                new Vector3f(x1, y, top), new Vector3f(x1, y, bottom),
                new Vector3f(x2, y, bottom), new Vector3f(0, -1, 0));
        /* and the other, so it shows from either side */
        face(c, pose, light, new Vector3f(x1, y, top),
                new Vector3f(x2, y, top), new Vector3f(x2, y, bottom),
                new Vector3f(x1, y, bottom), new Vector3f(0, -1, 0));
    }

    /** A flat square coin, textured on both faces. */
    private static void drawCoin(class_4587.class_4665 pose, class_4588 c, float r, int light) {
        // The coin is 9% of its half-width thick, 0.0126 for the flip's 0.14.
        float d = r * 0.09f; /* near-flat: the spin does the selling */
        face(c, pose, light, new Vector3f(-r, -r, -d), new Vector3f(r, -r, -d),
                new Vector3f(r, r, -d), new Vector3f(-r, r, -d), new Vector3f(0, 0, -1));
        face(c, pose, light, new Vector3f(r, -r, d), new Vector3f(-r, -r, d),
                new Vector3f(-r, r, d), new Vector3f(r, r, d), new Vector3f(0, 0, 1));
    }

    /** A quad with the whole texture on the given corners and normal. */
    private static void face(class_4588 c, class_4587.class_4665 pose, int light,
                             Vector3f a, Vector3f b, Vector3f third, Vector3f d, Vector3f n) {
        billVertex(c, pose, a, 0, 0, light, n);
        billVertex(c, pose, b, 1, 0, light, n);
        billVertex(c, pose, third, 1, 1, light, n);
        billVertex(c, pose, d, 0, 1, light, n);
    }

    private static void billVertex(class_4588 c, class_4587.class_4665 pose, Vector3f p, float u, float v,
                                   int light, Vector3f n) {
        c.method_56824(pose, p.x, p.y, p.z).method_39415(-1).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(pose, n.x, n.y, n.z);
    }

    private static void poseChampagne(class_591 model, float t) {
        float in = ease(t / 4f);
        // 30 is the pop tick in onTick, and the arm comes up from there.
        if (t < SHAKE_TICKS) {
            /* Shaking the bottle before the pop, eyes on it. */
            blend(model.field_3401, in,
                    -1.0f + 0.35f * class_3532.method_15374(t * 2.4f), -0.5f, 0f);
            blend(model.field_27433, in, -0.9f, 0.5f, 0f);
            model.field_3398.field_3654 = class_3532.method_16439(in, model.field_3398.field_3654, 0.3f);
        } else {
            /* Popped: the bottle comes up and sweeps side to side. */
            float up = ease((t - SHAKE_TICKS) / 4f);
            float sweep = 0.5f * class_3532.method_15374((t - SHAKE_TICKS) * 0.16f);
            blend(model.field_3401, in, class_3532.method_16439(up, -1.0f, -2.3f),
                    class_3532.method_16439(up, -0.5f, sweep), 0f);
            /* The other arm out low. */
            blend(model.field_27433, in, -0.35f, 0f, -0.35f);
            model.field_3398.field_3654 = class_3532.method_16439(in, model.field_3398.field_3654, -0.2f);
            model.field_3398.field_3675 = class_3532.method_16439(in, model.field_3398.field_3675, sweep * 0.6f);
        }
    }
}
