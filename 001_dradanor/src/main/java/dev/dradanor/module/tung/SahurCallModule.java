/*
 * Runs a timed summoning sequence from one wall-clock start time. call() records the start, a spot
 * ahead and a yaw, and every handler then works out its stage from the milliseconds elapsed since
 * then. onTick plays the drum and bell sounds once each, using beats and tolled as cursors, and
 * spawns the ring particles. It also clears start a little after the sink ends. onRender3D raises
 * and lowers the figure, and onRender2D draws the darkening, the red bands and the text; a start
 * of -1 means idle and makes every handler return early.
 */
package dev.dradanor.module.tung;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.gui.Theme;
import dev.dradanor.module.Category;
import dev.dradanor.module.render.TungSahurModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * A summoning ritual: a chant of drum beats, a ring of soul fire, the bell,
 * and then he rises out of the ground ahead of where you were facing, stays
 * a while, and sinks back down.
 */
public class SahurCallModule extends dev.dradanor.module.Module {

    /* The beats of the chant, in milliseconds from the start. */
    private static final long[] BEATS = {1400, 2500, 3500, 4300, 4950, 5500, 5950, 6300, 6600};
    /**
     * Bell time, 1100 ms after the last beat at 6600; onTick tolls it once, and onRender2D times
     * its flash, pulse, dots and word from it.
     */
    private static final long BELL = 7700;
    /**
     * ARRIVE + RISE = 9400 is when he is fully up; the smoke in particles stops at that same
     * literal 9400.
     */
    private static final long ARRIVE = 8000; // after this he comes up out of the ground
    private static final long RISE = 1400;   // ...and the rise is this long
    private static final String[] GATHER = {
            "the faithful gather",
            "the drum remembers",
            "we wake you before the dawn"
    };
    private static final String[] ANSWERED = {
            "he has answered",
            "the drum is satisfied"
    };

    /**
     * RGB only, with a zero top byte; callers OR in their own alpha, and where it is used on its
     * own in the gradient bands that end carries no alpha.
     */
    private static final int BLOOD = 0xB01818;
    private static final int CANDLE = 0xFFD9A0;

    private final KeySetting key = add(new KeySetting("Call Key", "Press to begin the summoning", -1));
    private final BoolSetting nightly = add(new BoolSetting("Every Night", "The ritual begins by itself as night falls", true));
    private final BoolSetting onEnable = add(new BoolSetting("Call On Enable", "Switching the module on begins the summoning straight away", true));
    private final BoolSetting darkness = add(new BoolSetting("Darkness", "The screen goes dark and red while he's summoned", true));
    private final BoolSetting circle = add(new BoolSetting("Circle", "A ring of soul fire where he'll rise", true));
    /**
     * Seconds held after the rise, so leaveAt is ARRIVE + RISE + stay × 1000; at the default 5
     * that is 14400 ms.
     */
    private final NumberSetting stay = add(new NumberSetting("Stay", "Seconds he stands there", 5, 1, 15, 0.5));
    /**
     * Also pushes the spot further out, widens the ring and scales the drawn figure by height /
     * 2.5.
     */
    private final NumberSetting height = add(new NumberSetting("Size", "How tall he is, in blocks", 3.0, 1.5, 6.0, 0.25));

    /**
     * Wall-clock millis of the current call, or -1 when idle; every handler returns early on -1.
     */
    private long start = -1;
    /**
     * How many BEATS have already sounded; onTick advances it so each beat plays exactly once even
     * if ticks arrive late.
     */
    private int beats;
    /**
     * Set once the bell has played, so it plays only once per call.
     */
    private boolean tolled;
    /**
     * Fixed at call time, so the ring and the figure stay put even if the caller then moves.
     */
    private class_243 spot;
    /**
     * In radians, passed straight to drawSahur.
     */
    private float yaw;
    /** Last time of day seen, so the crossing into night can be caught. */
    private long lastTime = -1;

    public SahurCallModule() {
        super("Sahur Call", "A summoning: the chant, the circle, the bell, and he rises", Category.COSMETIC);
    }

    @Override
    protected void onEnable() {
        if (onEnable.get()) call();
    }

    @Override
    public void onKey(int pressed) {
        if (key.is(pressed)) call();
    }

    /** Begin, whenever you like. */
    public void call() {
        // With no mc.field_1724 the call is dropped and any ritual already running carries on
        // unchanged; otherwise a running ritual restarts from the first beat.
        if (mc.field_1724 == null) return;
        start = System.currentTimeMillis();
        beats = 0;
        tolled = false;

        /* Choose the spot: straight ahead of the way you face, further out
        the taller he is. */
        double rad = Math.toRadians(mc.field_1724.method_36454());
        class_243 forward = new class_243(-Math.sin(rad), 0, Math.cos(rad));
        // Distance is 2.4 + height × 0.4: at the default 3.0 that puts the spot 3.6 blocks out
        // along forward.
        spot = mc.field_1724.method_73189().method_1019(forward.method_1021(2.4 + height.get() * 0.4));
        // Taken from the reverse of forward, the direction from the spot back toward where the
        // caller stood.
        yaw = (float) Math.atan2(-forward.field_1352, -forward.field_1350);

        // The opening sound, like every ritual sound, plays one block above the caller's current
        // position.
        class_243 at = mc.field_1724.method_73189();
        mc.field_1687.method_8486(at.field_1352, at.field_1351 + 1, at.field_1350,
                class_3417.field_18310.comp_349(), class_3419.field_15248, 0.7f, 0.5f, false);
    }

    /** When he has finished standing there and starts to sink back down. */
    private long leaveAt() {
        // Milliseconds from start, for example 8000 + 1400 + 5000 = 14400 with stay at 5.
        return ARRIVE + RISE + (long) (stay.get() * 1000);
    }

    @Override
    public void onTick() {
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        /* The call goes out on its own as night falls. Only the crossing is
        caught, so being in the world after dark already doesn't call it. */
        long time = Mc.dayTime() % 24000;
        // Day time is taken modulo 24000, so for example 12990 followed by 13010 calls, while
        // wrapping from 23999 to 0 does not. A lastTime of -1 skips the first comparison.
        if (nightly.get() && lastTime >= 0 && lastTime < 13000 && time >= 13000) call();
        // Updated even while Every Night is off, so switching it on later compares against a fresh
        // reading.
        lastTime = time;

        if (start < 0) return;
        long elapsed = System.currentTimeMillis() - start;
        class_243 at = mc.field_1724.method_73189();

        /* The drum, on the beat. Its pitch rises every third beat, and every
        third beat brings an extra sound. */
        while (beats < BEATS.length && elapsed >= BEATS[beats]) {
            // The surrounding while, rather than an if, plays every beat that fell due during a
            // slow tick, in order. Integer division groups the beats in threes: pitch 0.6 for
            // beats 0 to 2, 0.68 for 3 to 5 and 0.76 for 6 to 8.
            float pitch = 0.6f + (beats / 3) * 0.08f;
            mc.field_1687.method_8486(at.field_1352, at.field_1351 + 1, at.field_1350,
                    class_3417.field_15047.comp_349(), class_3419.field_15248, 1f, pitch, false);
            mc.field_1687.method_8486(at.field_1352, at.field_1351 + 1, at.field_1350,
                    class_3417.field_38068, class_3419.field_15248, 0.6f, 1.0f, false);
            // Beats 2, 5 and 8 add a third sound whose pitch rises 0.03 per beat index: 0.56, 0.65
            // and 0.74.
            if (beats % 3 == 2) {
                mc.field_1687.method_8486(at.field_1352, at.field_1351 + 1, at.field_1350,
                        class_3417.field_18310.comp_349(), class_3419.field_15248, 0.5f, 0.5f + beats * 0.03f, false);
            }
            beats++;
        }

        if (!tolled && elapsed >= BELL) {
            tolled = true;
            mc.field_1687.method_8486(at.field_1352, at.field_1351 + 1, at.field_1350,
                    class_3417.field_17265, class_3419.field_15248, 1f, 0.5f, false);
            mc.field_1687.method_8486(at.field_1352, at.field_1351 + 1, at.field_1350,
                    class_3417.field_15047.comp_349(), class_3419.field_15248, 1f, 0.5f, false);
            mc.field_1687.method_8486(at.field_1352, at.field_1351 + 1, at.field_1350,
                    class_3417.field_14562, class_3419.field_15248, 0.8f, 0.8f, false);
        }

        /* The soul fire ring and what rises from it. */
        if (circle.get() && spot != null) particles(elapsed);

        // Cleared 1200 ms after leaveAt, giving the one-second sink in onRender3D time to finish
        // (15600 ms with stay 5); clearing it stops every handler.
        if (elapsed > leaveAt() + 1200) start = -1;
    }

    private void particles(long elapsed) {
        long leave = leaveAt();
        // Nothing after leaveAt, so the ring goes out as he starts to sink.
        if (elapsed > leave) return;
        // lit grows from 0 to 1 across the chant and reaches 1 on the last beat at 6600 ms.
        float lit = class_3532.method_15363((float) elapsed / BEATS[BEATS.length - 1], 0f, 1f);
        // 3 flames at the start, up to 16 at full lit; halfway through the chant that gives 3 + 6
        // = 9.
        int flames = 3 + (int) (lit * 13);
        // 1.75 blocks at the default height of 3.
        double radius = 1.3 + height.get() * 0.15;
        // Not accumulated over time: the angle is elapsed seconds times a speed from 0.4 to 2.0,
        // so the ring also jumps ahead as lit rises.
        double turn = elapsed / 1000.0 * (0.4 + lit * 1.6);

        for (int i = 0; i < flames; i++) {
            // The spacing stays a sixteenth of a turn whatever the count, so a few flames form an
            // arc that closes into a full ring at 16.
            double a = turn + i * Math.PI * 2 / 16;
            mc.field_1687.method_8406(class_2398.field_22246,
                    spot.field_1352 + Math.cos(a) * radius, spot.field_1351 + 0.05,
                    spot.field_1350 + Math.sin(a) * radius,
                    0, 0.01, 0);
        }

        /* Particles drawn in towards the ring while the chant builds. */
        if (elapsed < BELL && mc.field_1724.field_6012 % 2 == 0) {
            // Only on even values of mc.field_1724.field_6012, which halves the rate. Each
            // particle starts 1.6 × radius out and 1.2 up, with a velocity pointing in and down
            // toward the ring.
            double a = Math.random() * Math.PI * 2;
            mc.field_1687.method_8406(class_2398.field_11215,
                    spot.field_1352 + Math.cos(a) * radius * 1.6,
                    spot.field_1351 + 1.2,
                    spot.field_1350 + Math.sin(a) * radius * 1.6,
                    -Math.cos(a) * radius, -0.6, -Math.sin(a) * radius);
        }

        /* From the bell until shortly after he appears, smoke and flame
        rising from inside the ring. */
        if (elapsed >= BELL && elapsed < 9400) {
            // Four smoke and flame pairs per tick come from random points inside the ring, until
            // the rise completes at 9400.
            for (int i = 0; i < 4; i++) {
                double a = Math.random() * Math.PI * 2;
                double r = Math.random() * radius;
                mc.field_1687.method_8406(class_2398.field_23114,
                        spot.field_1352 + Math.cos(a) * r,
                        spot.field_1351 + 0.1,
                        spot.field_1350 + Math.sin(a) * r,
                        0, 0.06, 0);
                mc.field_1687.method_8406(class_2398.field_11237,
                        spot.field_1352 + Math.cos(a) * r,
                        spot.field_1351 + 0.1,
                        spot.field_1350 + Math.sin(a) * r,
                        0, 0.04, 0);
            }
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // spot stays null until the first call, so both fields are checked.
        if (start < 0 || spot == null) return;
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed < ARRIVE) return; // still under the ground

        long since = elapsed - ARRIVE;
        // Counted from ARRIVE, like since, so it equals leaveAt() - ARRIVE.
        long leave = RISE + (long) (stay.get() * 1000);
        /* Up at ease-out over RISE, held, and sunk back down over a second at
        the end. */
        float rise = class_3532.method_15363(since / (float) RISE, 0, 1);
        // An ease-out curve: at since 700 the rise is 0.5 before this line and 0.75 after it.
        rise = 1 - (1 - rise) * (1 - rise);
        // Zero until leave, then 0 to 1 over the next second, and up falls with it.
        float sink = class_3532.method_15363((since - leave) / 1000f, 0, 1);
        float up = rise * (1 - sink);
        // Returns once he has fully sunk, during the 200 ms before onTick clears start.
        if (up <= 0) return;

        /* He starts buried by his full height and comes up as he rises. */
        float size = height.getFloat() / 2.5f;
        // Lowered by height × (1 - up): fully buried at up 0 and standing on the spot at up 1.
        class_243 at = spot.method_1031(0, -height.get() * (1 - up), 0);

        /* Arm raised while he rises, brought down once he is up, and swung
        again just before he sinks. */
        float arm = -4;
        // Held at -60 through the rise, chopped down over the next 900 ms, and chopped again from
        // the resting -4 in the last 900 ms before leave.
        if (since < RISE) arm = -60;
        else if (since < RISE + 900) arm = TungSahurModule.chop((since - RISE) / 900f, -60);
        else if (since > leave - 900 && since < leave) arm = TungSahurModule.chop((since - leave + 900) / 900f, arm);

        // The position is offset by subtracting event.camera().field_63078 before drawing, as the
        // pet module also does.
        TungSahurModule.drawSahur(event, at.method_1020(event.camera().field_63078), yaw, 0, arm, size);
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        if (start < 0) return;
        long elapsed = System.currentTimeMillis() - start;
        int w = context.method_51421();
        int h = context.method_51443();
        // The sink begins at gone, and the screen starts to clear from there.
        long gone = leaveAt();

        /* The screen darkening through the chant, easing after the bell, and
        clearing once he has gone back under. */
        if (darkness.get()) {
            // Worked values: at 600 ms dark is 0.275, and at 7150 ms it is 0.55 + 0.5 × 0.25 =
            // 0.675, reaching 0.80 at the bell.
            float dark = class_3532.method_15363(elapsed / 1200f, 0, 1) * 0.55f;
            if (elapsed > BEATS[BEATS.length - 1])
                dark += class_3532.method_15363((elapsed - BEATS[BEATS.length - 1]) / (float) (BELL - BEATS[BEATS.length - 1]), 0, 1) * 0.25f;
            // This replaces dark rather than adding to it: from the bell it starts at 0.80 and
            // eases to 0.45 over 1.5 s.
            if (elapsed > BELL) dark = 0.80f - class_3532.method_15363((elapsed - BELL) / 1500f, 0, 1) * 0.35f;
            // Fades to nothing over 1200 ms after gone, in step with onTick clearing start.
            if (elapsed > gone) dark *= 1 - class_3532.method_15363((elapsed - gone) / 1200f, 0, 1);
            // Alpha goes in the top byte over black, so a dark of 0.80 gives 204.
            int black = (int) (dark * 255) << 24;

            context.method_25294(0, 0, w, h, black);

            /* Red pulses on each hit of the drum, and a stronger one at the bell. */
            int pulse = 0;
            // Each beat's pulse starts at 90 and fades over 400 ms; where pulses overlap the
            // larger one wins, with no summing.
            for (long beat : BEATS) {
                long since = elapsed - beat;
                if (since >= 0 && since < 400) {
                    pulse = Math.max(pulse, (int) (90 * (1 - since / 400f)));
                }
            }
            // The bell's pulse is stronger, at 160, and lasts 800 ms.
            if (elapsed >= BELL && elapsed < BELL + 800)
                pulse = Math.max(pulse, (int) (160 * (1 - (elapsed - BELL) / 800f)));
            if (elapsed > gone) pulse = 0;

            // Never fainter than dark × 60, so the bands stay visible between beats.
            int edge = Math.max(pulse, (int) (dark * 60));
            // A tenth of the screen height, and at least 8 pixels.
            int band = Math.max(8, h / 10);
            context.method_25296(0, 0, w, band, (edge << 24) | BLOOD, BLOOD);
            // The bottom band swaps the two colours of the top one, so the bands mirror each
            // other.
            context.method_25296(0, h - band, w, h, BLOOD, (edge << 24) | BLOOD);

            /* A red flash as the bell tolls. */
            if (elapsed >= BELL && elapsed < BELL + 250) {
                // Alpha 120, falling to zero over 250 ms.
                int flash = (int) (120 * (1 - (elapsed - BELL) / 250f));
                context.method_25294(0, 0, w, h, (flash << 24) | BLOOD);
            }
        }

        /* Whispers before the drum starts, one line fading in after another. */
        for (int i = 0; i < GATHER.length; i++) {
            // Each line starts 450 ms after the one before and all end at BEATS[0] + 600 = 2000,
            // so the third line shows from 900 to 2000 ms.
            long from = i * 450L;
            long until = BEATS[0] + 600;
            // Lines are spaced (9 + 3) × 1.2 = 14.4 pixels apart, downward from 0.68 of the
            // height.
            whisper(context, GATHER[i], w / 2f, h * 0.68f + i * (9 + 3) * 1.2f,
                    elapsed - from, until - from);
        }

        /* A TUNG on every beat, each on its own point of a slow orbit around
        the middle of the screen, growing larger as the chant goes on; the
        last three are red. */
        for (int i = 0; i < BEATS.length; i++) {
            long since = elapsed - BEATS[i];
            // Each TUNG lasts 900 ms from its beat.
            if (since < 0 || since > 900) continue;
            // pop grows it from 0.7 to full scale over 140 ms; fade lowers its alpha over the
            // second half.
            float pop = class_3532.method_15363(since / 140f, 0, 1);
            float fade = 1 - class_3532.method_15363((since - 450) / 450f, 0, 1);
            // Three points a third of a turn apart, starting at the top, so successive beats cycle
            // round them while all drift at 0.6 rad per second.
            double a = -Math.PI / 2 + i * Math.PI * 2 / 3 + elapsed / 1000.0 * 0.6;
            float x = w / 2f + (float) Math.cos(a) * h * 0.28f;
            float y = h * 0.42f + (float) Math.sin(a) * h * 0.2f;
            // From 2.6 for the first beat up to 4.04 for the ninth.
            float scale = (2.6f + i * 0.18f) * (0.7f + 0.3f * pop);
            // Alpha never drops below 4; beats 6 to 8 use the red, the rest CANDLE.
            int color = (Math.max(4, (int) (255 * fade)) << 24) | (i >= 6 ? 0xB03838 : CANDLE);
            word(context, "TUNG", x, y, scale, color);
        }

        /* Between the last beat and the bell, dots counting up to three. */
        if (elapsed > BEATS[BEATS.length - 1] + 300 && elapsed < BELL) {
            // Counts whole 300 ms steps after 6900, capped at three: 7500 ms gives 2 dots, and the
            // bell at 7700 ends them.
            int dots = (int) class_3532.method_53062((elapsed - BEATS[BEATS.length - 1] - 300) / 300, 0, 3);
            word(context, ".".repeat(dots), w / 2f, h * 0.42f, 4f, 0xC0FFD9A0);
        }

        /* The word at the bell, in the theme's accent colour. */
        long since = elapsed - BELL;
        if (since >= 0 && since < 2200) {
            float pop = class_3532.method_15363(since / 160f, 0, 1);
            float fade = 1 - class_3532.method_15363((since - 1500) / 700f, 0, 1);
            int color = (Math.max(4, (int) (255 * fade)) << 24) | (Theme.accent() & 0xFFFFFF);
            // Scale shrinks from 6.5 to 5.0 over the first 160 ms, and the word fades out between
            // 1500 and 2200 ms; only the accent's RGB is kept, with its own alpha.
            word(context, "SAHUR.", w / 2f, h * 0.40f, 6.5f - 1.5f * pop, color);
        }

        /* Afterwards: while he stands there, and as he sinks. */
        whisper(context, ANSWERED[0], w / 2f, h * 0.70f, elapsed - (ARRIVE + RISE), (long) (stay.get() * 1000));
        // The first line runs from 9400 ms for the stay time, the second from gone for RISE (1400
        // ms), in the same place, so one follows straight after the other.
        whisper(context, ANSWERED[1], w / 2f, h * 0.70f, elapsed - gone, RISE);
    }

    private void whisper(class_332 context, String text, float x, float y, long since, long length) {
        // since is measured from the line's own start, and nothing is drawn outside 0 to length.
        if (since < 0 || since > length) return;
        float in = class_3532.method_15363(since / 400f, 0, 1);
        // The fade in and fade out each take 400 ms and the lower one wins, so a length under 800
        // ms never reaches full strength.
        float out = 1 - class_3532.method_15363((since - (length - 400)) / 400f, 0, 1);
        // Alpha peaks at 200 and is floored at 4.
        int alpha = Math.max(4, (int) (200 * Math.min(in, out)));
        word(context, text, x, y, 1.2f, (alpha << 24) | 0xFFD9A0);
    }

    private void word(class_332 context, String text, float x, float y, float scale, int color) {
        // The push and pop bracket the translate and scale so neither leaks into later drawing.
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().scale(scale, scale);
        // Shifted left by half of method_1727(text), so the text is centred on x.
        context.method_51433(mc.field_1772, text, -mc.field_1772.method_1727(text) / 2, -9 / 2, color, true);
        context.method_51448().popMatrix();
    }

    @Override
    protected void onDisable() {
        // Clearing lastTime makes the first tick after re-enabling only record the time, so the
        // module can't mistake that for nightfall.
        start = -1;
        lastTime = -1;
    }
}
