package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import net.minecraft.class_10055;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_591;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The jet lounge champagne: served at the galley or in your seat, sipped with
 * the use key and put down with the drop key. Drawn with {@link ShapeBuilder};
 * other players' glasses come via {@link ClientSyncModule}.
 */
public final class JetLounge {
    private JetLounge() {}

    private static final class_310 mc = class_310.method_1551();
    private static final class_3414 DRINK = class_3414.method_47908(class_2960.method_60656("entity.generic.drink"));
    /** the soft glass clink */
    private static final class_3414 CLINK = class_3414.method_47908(class_2960.method_60656("block.amethyst_block.chime"));

    private static final int SIPS = 4;
    private static final int SIP_TICKS = 30;
    /** the galley position on the jet */
    private static final float GALLEY_X = 0.75f, GALLEY_Z = 9.7f;

    private static boolean holding;
    private static int sipsLeft;
    /**
     * -1 means no sip is in progress. Otherwise it holds the player age tick the current sip began
     * on.
     */
    private static int sipStart = -1;
    /**
     * Starts at MIN_VALUE so the first real tick never matches it.
     */
    private static int lastTick = Integer.MIN_VALUE;

    public static boolean holding() { return holding; }

    /** fill level of our glass 0 to 1, or -1 when not holding (for the ambient share) */
    public static float shareLevel() { return holding ? sipsLeft / (float) SIPS : -1; }

    /** true mid sip (for the ambient share) */
    public static boolean shareSipping() { return holding && sipStart >= 0; }

    public static boolean nearGalley(float x, float z) {
        float dx = x - GALLEY_X, dz = z - GALLEY_Z;
        // Squared distance avoids a square root. This is a strict radius of 1.1 blocks around the
        // galley, since 1.1 × 1.1 = 1.21.
        return dx * dx + dz * dz < 1.21f;
    }

    /** the attendant fills the flute (full glass, {@link #SIPS} sips) */
    public static void serve(boolean toSeat) {
        // Serving while already holding refills to a full SIPS and cancels any sip in progress.
        holding = true;
        sipsLeft = SIPS;
        sipStart = -1;
        LarpSounds.play(LarpSounds.CHAMPAGNE_POP, 1.1f, 0.7f);
        LarpSounds.play(CLINK, 1.4f, 0.5f);
        if (toSeat) Mc.addChat(class_2561.method_43470("<Flight Attendant> Your Dom Pérignon. Enjoy."));
        Mc.actionBar("Right-click to sip, drop key to put it down");
    }

    /** clink the flute down */
    public static void putDown() {
        if (!holding) return;
        holding = false;
        sipStart = -1;
        LarpSounds.play(CLINK, 1.1f, 0.4f);
    }

    /** the use key starts a sip, the drop key puts the flute down. Runs once per player tick. */
    public static void tick() {
        if (mc.field_1724 == null) return;
        if (!holding) return;
        int now = mc.field_1724.field_6012;
        // A second call in the same player tick returns here, so the sip timeline advances once
        // per tick.
        if (now == lastTick) return;
        lastTick = now;
        // Keys are read only with no screen open, but a sip already started keeps advancing behind
        // a screen.
        if (Mc.screen() == null) {
            // the drop key puts the flute down; drain it so it cannot also drop the held item
            boolean drop = false;
            while (mc.field_1690.field_1869.method_1436()) drop = true;

            // Drop is checked before use, so pressing both in one tick puts the flute down without
            // starting a sip.
            if (drop) { putDown(); return; }

            // the use key starts a sip
            boolean use = false;
            while (mc.field_1690.field_1904.method_1436()) use = true;

            // A use press during a running sip is drained and ignored, so sips never overlap or
            // restart.
            if (use && sipStart < 0) sipStart = now;
        }
        if (sipStart < 0) return;

        // Ticks since the sip began. The checks below use exact equality, so the gulp and the sip
        // count each fire once per sip.
        int t = now - sipStart;
        if (t == 11) LarpSounds.play(DRINK, 1.1f, 0.6f);   // the gulp, mid sip
        if (t == 20) sipsLeft--;                           // the sip is taken
        if (t >= SIP_TICKS) {
            sipStart = -1;
            // The glass is emptied at tick 20, but holding ends only at tick 30, so the empty
            // glass finishes lowering first.
            if (sipsLeft <= 0) {
                holding = false;   // glass empty
                Mc.actionBar("Glass finished. Another at the galley, or right-click in your seat");
            }
        }
    }

    /**
     * raise amount 0 to 1 for sip age {@code t}: up over 10 ticks, held to the
     * face until 22, then back down by 30, smoothed.
     */
    public static float raise(float t) {
        // Outside 0 to 30 this gives 0, so a stale or future sipStart leaves the arm stowed.
        if (t < 0 || t > SIP_TICKS) return 0;
        if (t < 10) return smooth(t / 10f);
        if (t < 22) return 1;
        // For example, t = 26 gives (26 - 22) / 8 = 0.5, and smooth(0.5) = 0.5, so the raise is
        // 0.5.
        return 1 - smooth((t - 22) / 8f);
    }

    /**
     * Clamped smoothstep 3t² - 2t³: 0 maps to 0 and 1 maps to 1, with zero slope at both ends.
     */
    private static float smooth(float t) {
        t = class_3532.method_15363(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    private static float yourRaise(float pt) {
        // pt is the partial tick, so the raise moves smoothly between ticks.
        return sipStart < 0 || mc.field_1724 == null ? 0 : raise(mc.field_1724.field_6012 - sipStart + pt);
    }

    /**
     * poses the right arm and head for a held flute: raise 0 stowed, 1 glass
     * to the face. Other players' drinks come through {@link ClientSyncModule}.
     */
    public static void pose(class_591 model, class_10055 s) {
        float r;
        // Only your own model uses the local sip state. Everyone else's pose comes from synced
        // values.
        if (holding && mc.field_1724 != null && s.field_53528 == mc.field_1724.method_5628()) {
            r = yourRaise(mc.method_61966().method_60637(true));
        } else {
            float[] v2 = DradaNor.getModules().get(ClientSyncModule.class).fluteOf(s.field_53528);
            // No synced flute for this player means the model's pose is left untouched.
            if (v2 == null) return;
            r = v2[1];
        }
        // Same -0.9 to -1.95 arm angle as drawInHand, so the posed arm and the drawn glass stay
        // together.
        model.field_3401.field_3654 = class_3532.method_16439(r, -0.9f, -1.95f);
        model.field_3401.field_3675 = -0.35f * r;
        model.field_3401.field_3674 = 0;
        model.field_3398.field_3654 = class_3532.method_16439(r, model.field_3398.field_3654, -0.25f);
    }

    /** draws your flute (in view in first person, in hand otherwise) and other players' flutes. */
    public static void draw(Render3DEvent event) {
        if (mc.field_1724 == null) return;
        float pt = mc.method_61966().method_60637(true);

        if (holding) {
            float r = yourRaise(pt);
            // For example, 3 sips left gives 3 / 4 = 0.75.
            float level = sipsLeft / (float) SIPS;
            if (mc.field_1690.method_31044().method_31034()) {
                // the camera is the hand: in your own frame, so the sip rides the look.
                // bowl up at r 1, lowered at r 0, and the glass sits down-right in frame
                Quaternionf camera = event.camera().field_63081;
                Vector3f belly = new Vector3f(
                    class_3532.method_16439(r, 0.26f, 0.03f),
                    class_3532.method_16439(r, -0.34f, -0.17f),
                    class_3532.method_16439(r, -0.58f, -0.30f)).rotate(camera);
                // The tilt toward the face grows with r, up to 1.15 radians at r = 1.
                Quaternionf turn = new Quaternionf(camera).rotateX(r * 1.15f);
                drawFlute(event, turn, belly.x, belly.y, belly.z, level);
            } else {
                drawInHand(event, mc.field_1724, pt, r, level);
            }
        }
        // Entries are read as [player, level, raise]; raise (f[2]) goes in as r, ahead of level
        // (f[1]).
        for (Object[] f : DradaNor.getModules().get(ClientSyncModule.class).flutes())
            drawInHand(event, (class_1657) f[0], pt, (float) f[2], (float) f[1]);
    }

    /** a flute in a player's right hand, seen from outside. */
    private static void drawInHand(Render3DEvent event, class_1657 who, float pt, float r, float level) {
        class_243 cam = event.camera().field_63078;
        class_243 feet = who.method_30950(pt);
        // Skips players farther than 48 blocks, compared squared against 2304.
        if (cam.method_1025(feet) > 48 * 48) return;
        // Body yaw is interpolated by pt. It is negated when turned into radians for the Y
        // rotation.
        float yaw = class_3532.method_17821(pt, who.field_6220, who.field_6283);
        Quaternionf body = new Quaternionf().rotateY((float) Math.toRadians(-yaw));
        // the right arm hangs at -0.9 and swings up to -1.95
        float arm = class_3532.method_16439(r, -0.9f, -1.95f);
        // the hand at the end of the arm, offset to the right side
        Vector3f na = new Vector3f(
            class_3532.method_16439(r, -0.31f, -0.14f),
            1.29f - 0.62f * class_3532.method_15362(arm),
            0.62f * -class_3532.method_15374(arm)).rotate(body);
        // From the offset above, at r = 0 the arm is -0.9 and the hand sits about 0.905 up (1.29 -
        // 0.62 × 0.622) and 0.486 forward (0.62 × 0.783).
        Quaternionf turn = new Quaternionf(body).rotateX(-r * 1.1f);
        drawFlute(event, turn,
            (float) (feet.field_1352 - cam.field_1352) + na.x,
            (float) (feet.field_1351 - cam.field_1351) + na.y - 0.04f,
            (float) (feet.field_1350 - cam.field_1350) + na.z,
            level);
    }

    /** a champagne flute at (ox,oy,oz) turned by {@code turn}, filled to {@code level}. */
    private static void drawFlute(Render3DEvent event, Quaternionf turn, float ox, float oy, float oz, float level) {
        // Stations run along the glass's own axis; a quarter turn stands that axis upright before
        // turn applies.
        Quaternionf upright = new Quaternionf(turn).rotateX(-1.5707964f);
        ShapeBuilder glass = new ShapeBuilder(null, event.matrices().method_23760(), upright, ox, oy, oz).lit(0.9f);
        int clear = 0x60E4EEF4, rim = 0x90F4F8FA;
        // the foot, narrowing into the stem
        glass.loft(new ShapeBuilder.Station[] {
            new ShapeBuilder.Station(0f, 0.034f, 0), new ShapeBuilder.Station(0.006f, 0.034f, 0), new ShapeBuilder.Station(0.010f, 0.008f, 0) }, 16, clear);
        // the stem
        glass.loft(new ShapeBuilder.Station[] { new ShapeBuilder.Station(0.010f, 0.006f, 0), new ShapeBuilder.Station(0.095f, 0.006f, 0) }, 8, clear);
        // the bowl: widens off the stem up to the mouth
        ShapeBuilder.Station[] bowl = {
            new ShapeBuilder.Station(0.095f, 0.006f, 0), new ShapeBuilder.Station(0.110f, 0.017f, 0),
            new ShapeBuilder.Station(0.170f, 0.024f, 0), new ShapeBuilder.Station(0.245f, 0.028f, 0) };
        glass.loft(bowl, 18, clear);
        // the rim lip, slightly wider than the bowl mouth so it reads as a ring
        glass.loft(new ShapeBuilder.Station[] { new ShapeBuilder.Station(0.243f, 0.0285f, 0), new ShapeBuilder.Station(0.247f, 0.0285f, 0) }, 18, rim);
        // wine: follows the bowl up to the fill height, topped with a surface disc
        if (level > 0) {
            // A full glass fills to 0.230, just under the bowl mouth at 0.245, and half full
            // reaches 0.165. Level 0 draws no wine.
            float fill = 0.100f + 0.130f * level;
            int gold = 0xC8F1D27A, shine = 0xE0F7E3A4;
            ShapeBuilder wine = new ShapeBuilder(null, event.matrices().method_23760(), upright, ox, oy, oz).lit(0.95f);
            wine.loft(new ShapeBuilder.Station[] {
                new ShapeBuilder.Station(0.100f, 0.009f, 0), new ShapeBuilder.Station(0.110f, 0.0145f, 0),
                new ShapeBuilder.Station(Math.min(fill, 0.170f), Math.min(0.0210f, 0.0145f + (fill - 0.110f) * 0.11f), 0),
                new ShapeBuilder.Station(fill, 0.0145f + (Math.min(fill, 0.245f) - 0.110f) * 0.085f, 0) }, 14, gold);
            // The same radius as the last wine station, so the surface disc closes the top of the
            // wine wall.
            float rim2 = 0.0145f + (Math.min(fill, 0.245f) - 0.110f) * 0.085f;
            wine.loft(new ShapeBuilder.Station[] { new ShapeBuilder.Station(fill, rim2, 0), new ShapeBuilder.Station(fill + 0.0005f, 0, 0) }, 14, shine);
            // The wine is flushed before the glass, so the translucent glass is drawn after the
            // wine inside it.
            wine.flush(FxRender.quads(event, false, false));
        }
        glass.flush(FxRender.quads(event, false, false));
    }
}
