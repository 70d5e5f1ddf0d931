/*
 * Plays a timed animation where a living entity you recently targeted dies, and can send a jet
 * pass over the spot. Each tick, onTick stamps every current target in engaged, turns a remembered
 * target that fails its life check into a kill through start, plays due sound cues, and drops
 * finished Kill and Flyby records. onRender3D then draws every live Kill in fixed passes, a flag
 * buffer, an unlit buffer, a lit buffer, a glow buffer and then text, with one method per
 * animation and pass, each keyed on the kill's age in seconds. Random detail is rebuilt every
 * frame from the kill's seed, so it stays put instead of flickering. TUNG_SAHUR hands the kill to
 * TungSahurModule, which this module keeps ticking, fed with packets and rendered while that
 * module is disabled but still running.
 */
package dev.dradanor.module.effects;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.render.TungSahurModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.IsraelFlag;
import dev.dradanor.util.Mc;
import dev.dradanor.util.RenderUtil;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_327;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;
import net.minecraft.class_9283;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Targets come from the inherited targets(), and the walls setting from targetSettings(); both are
 * read here but defined in TargetFxModule.
 */
public class KillAnimationsModule extends TargetFxModule {

    /**
     * TUNG_SAHUR, BLUE_AND_WHITE and RANDOM have length 0 because none of them ever becomes a Kill
     * record: start resolves RANDOM to a pool entry first and handles the other two without adding
     * to kills.
     */
    public enum Animation {
        RUG_PULL(3800), MARGIN_CALL(3200), EXIT_LIQUIDITY(3000), CARD_DECLINED(2900),
        TUNG_SAHUR(0), STAR_OF_DAVID(2800), ISRAEL_FLAG(4200), BLUE_AND_WHITE(0), RANDOM(0);

        /**
         * Milliseconds. onTick drops a Kill once age() * 1000 exceeds it, and ending() fades the
         * drawing out over the last 500 ms of it.
         */
        final long length;
        Animation(long length) { this.length = length; }
    }

    /**
     * Every choice except RANDOM itself, so a random pick always lands on a concrete animation.
     */
    private static final Animation[] RANDOM_POOL = {Animation.RUG_PULL, Animation.MARGIN_CALL,
            Animation.EXIT_LIQUIDITY, Animation.CARD_DECLINED, Animation.TUNG_SAHUR,
            Animation.STAR_OF_DAVID, Animation.ISRAEL_FLAG, Animation.BLUE_AND_WHITE};

    /**
     * Milliseconds a target stays remembered after it last appeared in targets(); only a death
     * inside that window counts as your kill.
     */
    private static final long ENGAGE_MEMORY = 3000L;

    /**
     * Colour ints, always passed through argb with an alpha before they reach a buffer or the text
     * renderer.
     */
    private static final int MONEY_GREEN = -12779638, CRASH_RED = -53409, BEAM_PINK = -41830, GOLD = -14020;
    private static final int ISRAEL_BLUE = -16762696, STAR_BLUE = -12747777;

    private final EnumSetting<Animation> animation = add(new EnumSetting<>("Animation", "What plays when they die", Animation.RUG_PULL));
    private final BoolSetting jetFlyby = add(new BoolSetting("Jet Flyby", "Your private jet roars low over them on every kill, trailing contrails", true));
    private final BoolSetting playersOnly = add(new BoolSetting("Players Only", "Only on players, not mobs", true));
    private final BoolSetting sounds = add(new BoolSetting("Sounds", "Sound effects with each animation", true));
    private final NumberSetting scale = add(new NumberSetting("Scale", "How big the animations are", 1.0, 0.5, 2.0, 0.05));
    /**
     * Passed as the last flag to the unlit, lit and glow buffers in onRender3D; the jet trails and
     * the flag's solid buffer do not use it.
     */
    private final BoolSetting walls = targetSettings();

    /**
     * Entity to the last millisecond it was a target. The map is keyed on the entity objects
     * themselves, and every entry is removed once the entity dies, is removed or times out.
     */
    private final Map<class_1309, Long> engaged = new HashMap<>();
    /**
     * Oldest first; start trims it to 8 by removing from the front.
     */
    private final List<Kill> kills = new ArrayList<>();
    private final Random random = new Random();

    /** One kill being played out. Everything is timed against the animation's length. */
    private static final class Kill {
        final Animation animation;
        final class_243 feet;
        final float height;
        final String name;
        final long start;
        final long seed;
        final float yaw;
        /** Made-up net worth shown by the animations, the same for a name every time. */
        final double worth;
        /** How many of the sound cues have already played. */
        int cue;

        /**
         * Position, height and name are copied at the moment of death, so the animation stays
         * where the body fell even after the entity moves or disappears. The worth Random is
         * seeded from the name alone, so one name always gets the same figure. Squaring nextDouble
         * skews it toward the low end of 40,000 to 2,440,000. For example, 0.5 gives 0.25 *
         * 2,400,000 + 40,000 = 640,000.
         */
        Kill(Animation animation, class_1309 entity, float yaw) {
            this.animation = animation;
            this.feet = entity.method_73189();
            this.height = entity.method_17682();
            this.name = entity.method_5477().getString();
            this.start = System.currentTimeMillis();
            /* A seed, so every random part of one kill plays the same on every frame. */
            this.seed = System.nanoTime() ^ name.hashCode();
            this.yaw = yaw;
            Random r = new Random(name.hashCode() * 31L);
            // The seed line above mixes in System.nanoTime, so two kills of the same name still
            // get different chart noise and particles, while worth depends only on the name.
            this.worth = 40_000 + Math.pow(r.nextDouble(), 2) * 2_400_000;
        }

        /**
         * Seconds since death as a float. Every render and cue method passes this value in as t.
         */
        float age() { return (System.currentTimeMillis() - start) / 1000f; }
    }

    /** A jet passing low over the kill, placed where you can see it. */
    private record Flyby(class_243 over, double dirX, double dirZ, long start) {

        /** Seconds until it reaches the point over the kill. */
        static final float LEAD = 1.0f;
        /** Seconds the whole pass lasts. */
        static final float LENGTH = 4.5f;
        /** Blocks per second. */
        static final float SPEED = 30f;
        /** Height of the lowest point of the pass above {@code over}. */
        static final float LOWEST = 12f;

        float age() { return (System.currentTimeMillis() - start) / 1000f; }

        /** Signed distance along the run, in blocks. */
        double along(float t) {
            // Zero at LEAD, so the jet is over the kill one second in. At t = 0 it is -30 blocks,
            // and at the end (t = 4.5) it is +105 blocks.
            return (t - LEAD) * SPEED;
        }

        /** Position on a shallow parabola: lowest over the kill, climbing on both sides. */
        class_243 at(float t) {
            double a = along(t);
            // The height is LOWEST plus 0.0022 * a². At a = -30 that gives 12 + 1.98 = 13.98 above
            // over; at a = 105 it gives 12 + 24.26 ≈ 36.3.
            return over.method_1031(dirX * a, LOWEST + 0.0022 * a * a, dirZ * a);
        }

        float yaw() {
            // Degrees, unlike Kill.yaw, which is radians. The result is handed to
            // JetModule.drawShared and to rotation().
            return (float) Math.toDegrees(Math.atan2(-dirX, dirZ));
        }

        /** The slope of the flight path. Positive is a climb. */
        float pitch(float t) {
            // 0.0044 * a is the slope of the 0.0022 * a² curve in at(), so the nose follows the
            // path. At a = 105 the slope is 0.462, about 24.8°.
            return (float) Math.toDegrees(Math.atan(0.0044 * along(t)));
        }

        /**
         * The orientation at time t, used by flybys() to carry the engine offsets from jet space
         * into the world. The yaw turn is applied before the pitch turn.
         */
        Quaternionf rotation(float t) {
            return new Quaternionf()
                    .rotateY((float) Math.toRadians(-yaw()))
                    .rotateX((float) Math.toRadians(-pitch(t)));
        }
    }

    /**
     * start adds a pass only while fewer than 3 are flying. flybyShot reads the last entry as the
     * newest.
     */
    private final List<Flyby> flybys = new ArrayList<>();

    public KillAnimationsModule() {
        super("Kill Animations", "Rug pulls, margin calls, Tung Sahur, Star of David and more when you kill someone");
    }

    @Override
    public String getInfo() {
        // The chosen setting, so RANDOM is shown as itself rather than as the animation it
        // resolves to.
        return animation.getDisplayName();
    }

    @Override
    protected void onDisable() {
        // Clears every list, so switching back on does not replay old kills or resume targets
        // remembered from before.
        super.onDisable();
        engaged.clear();
        kills.clear();
        flybys.clear();
    }

    private TungSahurModule tung() {
        // Looked up on every call. Each caller uses the result without a null check, so the module
        // must be registered.
        return DradaNor.getModules().get(TungSahurModule.class);
    }

    @Override
    public void onTick() {
        // Every step below reads the world or the player through start and play.
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        long now = System.currentTimeMillis();

        /* Remember when each current target was last engaged. */
        for (class_1309 target : targets()) {
            // put overwrites the older time, so a target fought continuously never reaches
            // ENGAGE_MEMORY.
            engaged.put(target, now);
        }

        /* A remembered target that dies counts as a kill; one that is removed or has not been
         * engaged within ENGAGE_MEMORY is forgotten. */
        Iterator<Map.Entry<class_1309, Long>> engagedIt = engaged.entrySet().iterator();
        while (engagedIt.hasNext()) {
            Map.Entry<class_1309, Long> entry = engagedIt.next();
            class_1309 entity = entry.getKey();
            // Either method_29504 or method_6032 at or below zero counts as a death. Players Only
            // decides only whether to animate; the entry is removed either way, so one death never
            // fires twice.
            if (entity.method_29504() || entity.method_6032() <= 0) {
                if (!playersOnly.get() || entity instanceof class_1657) start(entity);
                engagedIt.remove();
            } else if (entity.method_31481() || now - entry.getValue() > ENGAGE_MEMORY) {
                engagedIt.remove();
            }
        }

        // Compares milliseconds. For example, a RUG_PULL kill goes once its age passes 3.8 s, just
        // after ending() has faded it to zero.
        kills.removeIf(k -> k.age() * 1000 > k.animation.length);
        flybys.removeIf(f -> f.age() > Flyby.LENGTH);

        // Cues are checked once per tick, so a sound can start up to one tick after its listed
        // time.
        for (Kill kill : kills) cues(kill);

        /* Drives a Tung Sahur visit while that module itself is off. */
        TungSahurModule tung = tung();
        // Only when that module is off but mid-visit; when it is on, it receives its own calls and
        // would otherwise be ticked twice.
        if (!tung.isEnabled() && tung.running()) tung.onTick();
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        TungSahurModule tung = tung();
        // The same rule as in onTick, applied to incoming packets.
        if (!tung.isEnabled() && tung.running()) tung.onPacketReceive(event);
    }

    private void start(class_1309 entity) {
        Animation anim = animation.get();
        // Resolved once here, so the Kill keeps one concrete animation for its whole life.
        if (anim == Animation.RANDOM) anim = RANDOM_POOL[random.nextInt(RANDOM_POOL.length)];

        /* The angle from the body toward you, which the animations face. */
        class_243 toYou = mc.field_1724.method_73189().method_1020(entity.method_73189());
        // The angle is atan2(x, z) in radians, which facing() feeds to rotation() and inPlane()
        // uses through cos and sin.
        float yaw = (float) Math.atan2(toYou.field_1352, toYou.field_1350);

        if (anim == Animation.TUNG_SAHUR) {
            // No Kill is recorded, so this module plays no cues and draws nothing for it; the
            // visit lives in TungSahurModule.
            tung().visit(entity);
        } else if (anim == Animation.BLUE_AND_WHITE) {
            // Also recorded nowhere; the burst is spawned once and left to the world.
            blueAndWhite(entity);
        } else {
            kills.add(new Kill(anim, entity, yaw));
        }
        while (kills.size() > 8) kills.remove(0);

        // The jet can come for any animation, including Tung Sahur and the burst. At most 3 jets
        // fly at once; a kill beyond that gets no pass.
        if (jetFlyby.get() && flybys.size() < 3) {
            Flyby flyby = flybyInView(entity);
            class_243 over = flyby.over();
            flybys.add(flyby);

            // The sound plays 6 blocks above over, which is itself 12 blocks below the lowest
            // point of the flight path.
            if (sounds.get()) mc.field_1687.method_8486(
                    over.field_1352, over.field_1351 + 6, over.field_1350, class_3417.field_14572,
                    class_3419.field_15248, 1.2f, 0.55f, false);
        }
    }

    /**
     * By default the pass is centred 30 blocks ahead along the flattened view. If the body lies
     * within 40° of that view, the pass moves onto the line toward the body, 25 blocks beyond it.
     * The flight direction (-dz, dx) is perpendicular to that line, so the jet crosses the screen
     * sideways. For example, looking toward +z with the body off to the side gives a centre 30
     * blocks along +z and a flight along -x.
     */
    private Flyby flybyInView(class_1309 entity) {
        class_4184 camera = Mc.camera();
        class_243 eye = camera.method_71156();
        // Both camera angles are read in degrees and converted to radians for the trigonometry
        // below.
        double yaw0 = Math.toRadians(camera.method_19330()), pitch = Math.toRadians(camera.method_19329());
        /* Where you are looking, flattened onto the ground. */
        double fx = -Math.sin(yaw0), fz = Math.cos(yaw0);
        // The vector from the eye to the body; only its horizontal part decides the direction.
        class_243 out = entity.method_73189().method_1020(eye);
        double flat = Math.sqrt(out.field_1352 * out.field_1352 + out.field_1350 * out.field_1350);
        double distance = 30;
        double dx = fx, dz = fz;
        // Guards the division when the body is almost straight above or below the eye; in that
        // case the pass stays on the view direction.
        if (flat > 0.001) {
            double dot = (out.field_1352 * fx + out.field_1350 * fz) / flat;
            /* Body within 40° of the view: pass beyond it instead of straight ahead. */
            if (dot > Math.cos(Math.toRadians(40))) {
                dx = out.field_1352 / flat;
                dz = out.field_1350 / flat;
                distance = flat + 25;
            }
        }
        double x = eye.field_1352 + dx * distance, z = eye.field_1350 + dz * distance;
        /* On your line of sight, but no higher than half the distance above your eyes and at
         * least 5 blocks above the body. */
        double level = eye.field_1351 - Math.tan(pitch) * distance;
        // For example, with the eye at y = 70, distance 30 and pitch -20°, tan is -0.364, so the
        // level is 70 + 10.9 = 80.9. That is under the cap of 70 + 15 = 85, and it is then raised
        // to at least the body's method_23318 plus 5.
        level = Math.max(Math.min(level, eye.field_1351 + distance * 0.5), entity.method_23318() + 5);
        // over is set LOWEST below the chosen level, so at(LEAD), the lowest point, sits exactly
        // on it.
        return new Flyby(new class_243(x, level - Flyby.LOWEST, z), -dz, dx, System.currentTimeMillis());
    }

    /** Position of the newest jet and a weight that eases in and out, or null when none is flying. */
    public FlybyShot flybyShot() {
        // Only the newest pass is reported. Null comes back when the module is off, nothing is
        // flying, or the newest pass has ended.
        if (!isEnabled() || flybys.isEmpty()) return null;
        Flyby flyby = flybys.get(flybys.size() - 1);
        float t = flyby.age();
        if (t > Flyby.LENGTH) return null;
        // The weight rises over the first 0.5 s and falls over the last 0.7 s; the smaller of the
        // two applies.
        float in = Math.min(1f, t / 0.5f), out = Math.min(1f, (Flyby.LENGTH - t) / 0.7f);
        float weight = Math.max(0f, Math.min(in, out));
        // Smoothstep of the weight, 3w² - 2w³. For example, at t = 0.25, in is 0.5, so w = 0.5 and
        // the shot weight is 0.5 * 0.5 * 2 = 0.5.
        return new FlybyShot(flyby.at(t), weight * weight * (3f - 2f * weight));
    }

    /** Where the jet is and how strongly it counts. */
    public record FlybyShot(class_243 at, float weight) {}

    /** Plays each cue the moment its part in the animation comes round. */
    private void cues(Kill kill) {
        // Each table lists cue times in seconds in rising order. Animations without a table, which
        // here are none of the recorded ones beyond the six listed, leave at the default branch.
        if (!sounds.get()) return;
        float t = kill.age();
        float[] at;
        switch (kill.animation) {
            case RUG_PULL -> at = new float[]{0f, 1.4f, 1.55f, 2.4f};
            case MARGIN_CALL -> at = new float[]{0f, 1.2f};
            case EXIT_LIQUIDITY -> at = new float[]{0.3f, 0.7f, 1.1f, 1.5f, 2.0f};
            case CARD_DECLINED -> at = new float[]{0.6f, 0.85f, 1.05f, 1.45f};
            case STAR_OF_DAVID -> at = new float[]{0f, 0.6f, 1.45f};
            case ISRAEL_FLAG -> at = new float[]{0f, 1.3f};
            default -> { return; }
        }
        // kill.cue counts the cues already played. A loop rather than an if lets several cues play
        // in one tick if their times have all passed, and none ever plays twice.
        while (kill.cue < at.length && t >= at[kill.cue]) {
            // c is the index of the cue now due; the post-increment records it as played before
            // the sound starts.
            int c = kill.cue++;
            switch (kill.animation) {
                // Four distinct sounds in cue order; only the second one plays at the lower pitch
                // 0.6.
                case RUG_PULL -> play(kill, c == 0 ? class_3417.field_14627
                        : c == 1 ? class_3417.field_14833
                        : c == 2 ? class_3417.field_14983 : class_3417.field_15008,
                        c == 1 ? 0.6f : 1f);
                case MARGIN_CALL -> play(kill, c == 0 ? class_3417.field_14622.comp_349()
                        : class_3417.field_15081, c == 0 ? 0.6f : 0.8f);
                // The same sound each time, with pitch rising per coin cue: 0.9, 1.05, 1.2, 1.35
                // and then 1.5.
                case EXIT_LIQUIDITY -> play(kill, class_3417.field_14627, 0.9f + c * 0.15f);
                case CARD_DECLINED -> play(kill, c == 0 ? class_3417.field_17710 : c == 3
                        ? class_3417.field_15075.comp_349() : class_3417.field_14624.comp_349(),
                        c == 0 ? 1.4f : 0.6f);
                // The pitches are 0.8, 1.1 and 1.4, and the last cue uses a different sound.
                case STAR_OF_DAVID -> play(kill, c == 2 ? class_3417.field_14709 : class_3417.field_26980, 0.8f + c * 0.3f);
                case ISRAEL_FLAG -> play(kill, c == 0 ? class_3417.field_14862.comp_349()
                        : class_3417.field_14709, 1f);
                default -> { }
            }
        }
    }

    private void play(Kill kill, class_3414 sound, float pitch) {
        // Sounds come from the top of the body as it was at death, at volume 0.9, in the category
        // class_3419.field_15248.
        mc.field_1687.method_8486(kill.feet.field_1352, kill.feet.field_1351 + kill.height, kill.feet.field_1350,
                sound, class_3419.field_15248, 0.9f, pitch, false);
    }

    /**
     * Two class_9283 entries, the first using three colours and the second two, spawned through
     * method_8547 one block above the head with zero motion.
     */
    private void blueAndWhite(class_1309 entity) {
        IntList colours = IntList.of(0x0038B8, 0xFFFFFF, 0x3D7BFF);
        List<class_9283> burst = List.of(
                new class_9283(class_9283.class_1782.field_7973, colours, IntList.of(0xFFFFFF), true, true),
                new class_9283(class_9283.class_1782.field_7977, IntList.of(0x0038B8, 0xFFFFFF), IntList.of(0x3D7BFF), false, true));
        class_243 at = entity.method_73189();
        mc.field_1687.method_8547(at.field_1352, at.field_1351 + entity.method_17682() + 1, at.field_1350, 0, 0, 0, burst);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        TungSahurModule tung = tung();
        // Runs before the world check and before the early returns, so the visit renders even with
        // no kills in the list.
        if (!tung.isEnabled() && tung.running()) tung.onRender3D(event);

        // The world is checked here rather than first, so the Tung Sahur rendering above still
        // runs without it.
        if (mc.field_1687 == null) return;
        // Jets are drawn before the empty-kills return, so a pass keeps flying after its kill's
        // animation has ended.
        if (!flybys.isEmpty()) flybys(event);
        if (kills.isEmpty()) return;

        // The camera position. Every pose below subtracts it, so geometry is drawn relative to the
        // camera.
        class_243 cam = event.camera().field_63078;

        boolean xray = walls.get();

        /* The flag goes into its own solid buffer first. */
        if (kills.stream().anyMatch(k -> k.animation == Animation.ISRAEL_FLAG)) {
            // The solid buffer is requested only when a flag kill exists, and it is filled before
            // any other buffer is opened.
            class_4588 solid = FxRender.solidQuads(event);
            for (Kill kill : kills) if (kill.animation == Animation.ISRAEL_FLAG) flagFlat(event, solid, kill, cam, kill.age());
        }

        /* Everything that is paint rather than light shares one unlit buffer. The lit drawings
         * go in their own. */
        class_4588 flat = FxRender.quads(event, false, xray);
        // Drawing order among kills follows the list, so the oldest is drawn first in every pass.
        for (Kill kill : kills) {
            float t = kill.age();
            switch (kill.animation) {
                case RUG_PULL -> rugFlat(event, flat, kill, cam, t);
                case MARGIN_CALL -> marginFlat(event, flat, kill, cam, t);
                case CARD_DECLINED -> cardFlat(event, flat, kill, cam, t);
                default -> { }
            }
        }

        // The lit pass holds chart lines, beams, rings and stars; the unlit pass above holds rugs,
        // panels and cards.
        class_4588 light = FxRender.quads(event, true, xray);
        for (Kill kill : kills) {
            float t = kill.age();
            switch (kill.animation) {
                case RUG_PULL -> rugLight(event, light, kill, cam, t);
                case MARGIN_CALL -> marginLight(event, light, kill, cam, t);
                case STAR_OF_DAVID -> starLight(event, light, kill, cam, t);
                default -> { }
            }
        }

        // A single glow texture serves every animation, including the exit-liquidity coins, which
        // have no other geometry.
        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, xray);
        for (Kill kill : kills) {
            float t = kill.age();
            switch (kill.animation) {
                case RUG_PULL -> rugGlow(event, glow, kill, t);
                case MARGIN_CALL -> marginGlow(event, glow, kill, t);
                case EXIT_LIQUIDITY -> liquidityGlow(event, glow, kill, t);
                case CARD_DECLINED -> cardGlow(event, glow, kill, t);
                case STAR_OF_DAVID -> starGlow(event, glow, kill, t);
                case ISRAEL_FLAG -> flagGlow(event, glow, kill, t);
                default -> { }
            }
        }

        // Text comes last and is drawn per string through RenderUtil.drawText rather than into a
        // shared buffer.
        for (Kill kill : kills) {
            float t = kill.age();
            switch (kill.animation) {
                case RUG_PULL -> rugText(event, kill, t);
                case MARGIN_CALL -> marginText(event, kill, t);
                case EXIT_LIQUIDITY -> liquidityText(event, kill, t);
                case CARD_DECLINED -> cardText(event, kill, t);
                default -> { }
            }
        }
    }

    private void flybys(Render3DEvent event) {
        // The same JetModule draws every pass. The array carries position, yaw and pitch in
        // degrees, followed by further values that move with time.
        JetModule jet = DradaNor.getModules().get(JetModule.class);
        for (Flyby flyby : flybys) {
            float t = flyby.age();
            class_243 at = flyby.at(t);
            jet.drawShared(event, new double[]{at.field_1352, at.field_1351, at.field_1350, flyby.yaw(),
                    flyby.pitch(t), 6 * Math.sin(t * 1.3), 0, 0, 1}, new int[0]);
        }

        /* The engines, back along each side, long enough to be a trail. */
        class_4588 buffer = FxRender.textured(event, FxRender.GLOW, true, false);
        for (Flyby flyby : flybys) {
            float t = flyby.age();
            // Sixty samples 0.04 s apart make a trail up to 2.36 s long. The break stops it at the
            // start of the pass, so the trail grows from nothing at first.
            for (int k = 0; k < 60; k++) {
                float back = k * 0.04f, behind = t - back;
                if (behind < 0) break;
                class_243 at = flyby.at(behind);
                Quaternionf rot = flyby.rotation(behind);
                // Alpha falls linearly from 0.55 at the head toward zero at the tail, and the
                // whole trail fades over the last 0.8 s of the pass.
                float alpha = (1 - k / 60f) * 0.55f * Math.min(1f, (Flyby.LENGTH - t) / 0.8f);
                for (int side = -1; side <= 1; side += 2) {
                    // Each engine sits 2.85 blocks to either side, 3.7 up and 12.5 back in jet
                    // space. It is rotated by the pose the jet had at that earlier moment, so the
                    // trail bends with the climb.
                    Vector3f engine = new Vector3f(side * 2.85f, 3.7f, -12.5f).rotate(rot);
                    // The puffs widen with age, from 0.5 at the head to 0.5 + 2.36 * 1.4 ≈ 3.8 at
                    // the oldest sample.
                    FxRender.glow(event, buffer, at.method_1031(engine.x, engine.y, engine.z),
                            0.5f + back * 1.4f, FxRender.fade(-1, alpha));
                }
            }
        }
    }

    /* --- helpers ---------------------------------------------------------------------------- */

    private float size() {
        // The Scale setting, which ranges from 0.5 to 2. Most sizes below are multiplied by it.
        return scale.getFloat();
    }

    /** Falls to 0 over the last half second of the animation. */
    private static float ending(Kill kill, float t) {
        // For example, RUG_PULL is 3.8 s long, so at t = 3.55 the value is 0.25 / 0.5 = 0.5.
        // Before the last half second it clamps to 1.
        return clamp((kill.animation.length / 1000f - t) / 0.5f);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /**
     * A cubic ease-out: it clamps first, so inputs below 0 give 0 and inputs above 1 give 1. For
     * example, 0.5 gives 1 - 0.125 = 0.875.
     */
    private static float easeOut(float t) {
        t = clamp(t);
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    /** Pushes a pose at the given point, turned to the kill's yaw. The caller pops it. */
    private static class_4587.class_4665 facing(Render3DEvent event, Kill kill, class_243 at, class_243 cam) {
        // Pushes exactly once; each caller pops with event.matrices().method_22909 after drawing,
        // and skipping the pop would shift every later pose this frame.
        class_4587 matrices = event.matrices();
        matrices.method_22903();
        matrices.method_46416((float) (at.field_1352 - cam.field_1352), (float) (at.field_1351 - cam.field_1351),
                (float) (at.field_1350 - cam.field_1350));
        // Turns about class_7833.field_40716 by the kill's yaw in radians, so the local x axis
        // runs across the body as seen from where you stood.
        matrices.method_22907(class_7833.field_40716.rotation(kill.yaw));
        return matrices.method_23760();
    }

    /** A point on the facing plane of a body, by how far across it is and how far up. */
    private static class_243 inPlane(Kill kill, class_243 base, double across, double up) {
        // World point offset by across along (cos yaw, 0, -sin yaw) and by up vertically. For
        // example, with yaw 0, across moves along +x. Text and glows use it to sit on the same
        // plane the posed geometry is drawn in.
        return base.method_1031(Math.cos(kill.yaw) * across, up, -Math.sin(kill.yaw) * across);
    }

    private static String money(double usd) {
        // Rounds to whole dollars and groups thousands with commas; Locale.ROOT keeps the format
        // the same on every system. For example, -1234.6 becomes "-$1,235".
        return (usd < 0 ? "-$" : "$") + String.format(Locale.ROOT, "%,d", Math.round(Math.abs(usd)));
    }

    /** $435.0K, $1.8M and so on. */
    private static String shortMoney(double usd) {
        // One decimal for millions and thousands, whole dollars below that, always with the sign
        // in front of the dollar sign. For example, 435,000 becomes "$435.0K".
        double v = Math.abs(usd);
        String n = v >= 1_000_000 ? String.format(Locale.ROOT, "%.1fM", v / 1_000_000)
                : v >= 1_000 ? String.format(Locale.ROOT, "%.1fK", v / 1_000)
                : String.format(Locale.ROOT, "%.0f", v);
        return (usd < 0 ? "-$" : "$") + n;
    }

    private static int argb(int rgb, float alpha) {
        // The alpha is clamped to the range 0 to 1 first, so callers can pass overshooting
        // products such as a fade plus a floor.
        return FxRender.fade(rgb, clamp(alpha));
    }

    /** World-space text, skipped once it is nearly invisible. */
    private static void text(Render3DEvent event, String s, class_243 at, int rgb, float alpha, float scale) {
        // Every text call in this class goes through here, so fully faded labels cost no draw
        // call.
        if (alpha <= 0.02f) return;
        RenderUtil.drawText(event, s, at, argb(rgb, alpha), scale);
    }

    /* --- the chart ------------------------------------------------------------------------- */

    /** A rising line with a little seeded noise on it, for u from 0 to 1. */
    private static double rugSeries(Kill kill, double u) {
        // A fresh Random from the kill's seed on every call reproduces the same three frequencies
        // and phases. The curve is therefore identical across frames and across the line, glow and
        // text methods. Term k has a frequency of 7 to 12 times k and an amplitude of 0.05 / k.
        // The wiggle is multiplied by u, so the curve starts exactly at 0. At u = 1 it is 1 plus a
        // wiggle of at most about 0.092, which keeps it above 0.9.
        Random r = new Random(kill.seed);
        double wiggle = 0;
        for (int k = 1; k <= 3; k++) {
            wiggle += Math.sin(u * (7 + r.nextInt(6)) * k + r.nextDouble() * 6) * 0.05 / k;
        }
        return Math.max(0, Math.pow(u, 1.5) + wiggle * u);
    }

    /** The price at the top of the chart. */
    private static double rugPeak(Kill kill) {
        // Java's % keeps the sign of the seed, so the abs gives 0 to 599 and the peak falls
        // between 400 and 999.
        return 400L + Math.abs(kill.seed % 600L);
    }

    /**
     * The chart spans from -1.45 * size to 1.15 * size across the facing plane. Its right edge,
     * left + width, is where the beam, shockwave and glows are placed.
     */
    private float chartLeft() { return -1.45f * size(); }
    private float chartWidth() { return 2.6f * size(); }
    /**
     * Based on the body's height, so the chart starts at 40% of the way up whatever died.
     */
    private float chartBottom(Kill kill) { return kill.height * 0.4f; }
    private float chartHeight() { return 1.9f * size(); }

    private void rugFlat(Render3DEvent event, class_4588 c, Kill kill, class_243 cam, float t) {
        // life multiplies every alpha in this method, so the rug and the bills vanish together at
        // the end.
        float life = ending(kill, t);
        /* The rug lies still, then is yanked away. */
        float pull = t < 1.35f ? 0 : easeOut((t - 1.35f) / 0.3f);
        // The rug fades in over the first 0.25 s, holds until 1.35 s, and then fades out as pull
        // eases to 1 over 0.3 s.
        float rug = t < 1.35f ? Math.min(1, t * 4) : 1 - pull;
        rug *= life;

        if (rug > 0.01f) {
            float s = size();
            // Lifted 0.03 above the feet, so the rug does not sink into the ground it lies on.
            class_243 at = kill.feet.method_1031(0, 0.03, 0);
            class_4587 matrices = event.matrices();
            matrices.method_22903();
            matrices.method_46416((float) (at.field_1352 - cam.field_1352), (float) (at.field_1351 - cam.field_1351),
                    (float) (at.field_1350 - cam.field_1350));
            matrices.method_22907(class_7833.field_40716.rotation(kill.yaw));

            // Fully pulled, the rug has slid 4 * size along the negative local x axis and tipped
            // 25° about class_7833.field_40718.
            float across = -pull * 4 * s, sway = pull * 25;
            matrices.method_46416(across, 0, 0);
            matrices.method_22907(class_7833.field_40718.rotationDegrees(sway));
            class_4587.class_4665 pose = matrices.method_23760();

            float w = 1.1f * s, l = 0.72f * s;
            // Three nested rectangles, each inset 0.06 * size on every side, form the border
            // bands.
            flatRect(c, pose, -w, -l, w, l, argb(-1527238, rug));
            flatRect(c, pose, -w + 0.06f * s, -l + 0.06f * s, w - 0.06f * s, l - 0.06f * s, argb(-4188114, rug));
            flatRect(c, pose, -w + 0.12f * s, -l + 0.12f * s, w - 0.12f * s, l - 0.12f * s, argb(-7467230, rug));

            /* Gold diamonds down the middle. */
            diamond(c, pose, 0, 0, 0.3f * s, 0.22f * s, argb(GOLD, rug));
            // Diamonds sit at 0.002 in height (see diamond()), just above the rectangles, so they
            // show on top of them.
            diamond(c, pose, 0, 0, 0.16f * s, 0.11f * s, argb(-4188114, rug));
            diamond(c, pose, -0.48f * s, 0, 0.08f * s, 0.08f * s, argb(GOLD, rug));
            diamond(c, pose, 0.48f * s, 0, 0.08f * s, 0.08f * s, argb(GOLD, rug));

            /* Tassels at both ends. */
            for (int i = 0; i <= 8; i++) {
                // Nine tassels per end, from -l to +l in steps of l / 4.
                float z = -l + 2 * l * i / 8;
                flatRect(c, pose, -w - 0.08f * s, z - 0.012f, -w, z + 0.012f, argb(-727872, rug));
                flatRect(c, pose, w, z - 0.012f, w + 0.08f * s, z + 0.012f, argb(-727872, rug));
            }
            matrices.method_22909();
        }

        /* Bills thrown off the chart line as it is drawn. */
        if (t < 2.2f) {
            // Seeded with seed * 13, so the 16 bills repeat exactly every frame. All four random
            // draws happen before the skip, so each bill keeps its own values whether or not
            // earlier ones are drawn.
            Random r = new Random(kill.seed * 13L);
            class_4587.class_4665 pose = facing(event, kill, kill.feet, cam);
            for (int i = 0; i < 16; i++) {
                // Bill i appears at i * 0.08 s and lives 0.9 s. The last one appears at 1.2 s and
                // is gone by 2.1 s, inside the t < 2.2 bound.
                float born = i * 0.08f, dt = t - born;
                float vx = (r.nextFloat() - 0.6f) * 1.6f, vy = 0.6f + r.nextFloat(), vz = (r.nextFloat() - 0.5f) * 1.2f;
                float spin = r.nextFloat() * 6f;
                if (dt <= 0 || dt > 0.9f) continue;
                /* Starts from the point of the line that was drawn when it was born. */
                float u = Math.min(1f, born / 1.3f);
                // The bill starts from the chart point at u = born / 1.3, using the same geometry
                // and series as rugLight.
                float px = chartLeft() + chartWidth() * u, py = chartBottom(kill) + chartHeight() * (float) rugSeries(kill, u);
                // It is thrown with velocity (vx, vy, vz) and falls with 2.5 * dt², so it arcs up
                // and back down.
                float x = px + vx * dt, y = py + vy * dt - 2.5f * dt * dt, z = vz * dt;
                float a = (1 - dt / 0.9f) * life, rot = spin + dt * 8;
                float hw = 0.17f * size(), hh = 0.085f * size();
                // The bill's long axis turns about the vertical by rot, so it tumbles as it flies.
                float ax = (float) Math.cos(rot), az = (float) Math.sin(rot);
                int edge = argb(-10634397, a), shadow = argb(-13730510, a);
                FxRender.quad(c, pose, x - hw * ax, y - hh, z - hw * az, edge, x + hw * ax, y - hh, z + hw * az, edge,
                        x + hw * ax, y + hh, z + hw * az, shadow, x - hw * ax, y + hh, z - hw * az, shadow);
            }
            // Pops the pose that facing pushed at the start of this block.
            event.matrices().method_22909();
        }
    }

    /** A rectangle lying flat in the XZ plane. */
    private static void flatRect(class_4588 c, class_4587.class_4665 pose,
                                 float x1, float z1, float x2, float z2, int rgb) {
        // Every corner sits at height 0 in the current pose, and the corners are listed in one
        // winding order.
        FxRender.quad(c, pose, x1, 0, z1, rgb, x1, 0, z2, rgb, x2, 0, z2, rgb, x2, 0, z1, rgb);
    }

    private static void diamond(class_4588 c, class_4587.class_4665 pose,
                                float cx, float cz, float rx, float rz, int rgb) {
        // The corners are the left, front, right and back points of an ellipse-sized diamond,
        // lifted 0.002.
        FxRender.quad(c, pose, cx - rx, 0.002f, cz, rgb, cx, 0.002f, cz + rz, rgb, cx + rx, 0.002f, cz, rgb, cx, 0.002f, cz - rz, rgb);
    }

    private void rugLight(Render3DEvent event, class_4588 line, Kill kill, class_243 cam, float t) {
        float life = ending(kill, t);
        class_4587.class_4665 pose = facing(event, kill, kill.feet, cam);
        // The same chart geometry as rugFlat and rugText, so the line, the bills and the labels
        // line up.
        float left = chartLeft(), width = chartWidth(), bottom = chartBottom(kill), height = chartHeight();

        /* Gridlines, faint. */
        for (int k = 0; k <= 2; k++) {
            // Three lines at 0, 50% and 100% of the chart height, each running 0.25 * size past
            // the right edge to where the price labels sit.
            float gy = bottom + height * k / 2f;
            FxRender.strokeXY(line, pose, left, gy, left + width + 0.25f * size(), gy, 0.008f,
                    argb(-1, 0.25f * life * Math.min(1f, t * 3)), argb(-1, 0.08f * life));
        }

        /* The line, drawn up and to the right. */
        float reveal = clamp(t / 1.35f);
        // The line is reveal-clipped in 40 segments. For example, at reveal = 0.5, segments 0 to
        // 19 are drawn in full and the loop stops at segment 20. A partial segment is drawn only
        // when reveal falls inside it.
        int seg = 40;
        for (int i = 0; i < seg; i++) {
            float a = (float) i / seg, b = (float) (i + 1) / seg;
            if (a >= reveal) break;
            b = Math.min(b, reveal);
            float x1 = left + width * a, x2 = left + width * b;
            float y1 = bottom + height * (float) rugSeries(kill, a);
            float y2 = bottom + height * (float) rugSeries(kill, b);
            // The colour blends across the chart by a, so the start and the end of the line
            // differ.
            int col = argb(FxRender.mix(-13702968, MONEY_GREEN, a), life);
            FxRender.strokeXY(line, pose, x1, y1, x2, y2, 0.085f * size(), col, col);
        }

        /* ...and the beam straight down from the top. */
        if (t >= 1.4f) {
            // The beam hangs from the end of the line. Over 0.12 s its lower end drops from there
            // to 0.05 in height, which is just above the feet. After 1.6 s its alpha flickers
            // between 0.5 and 1.0.
            float tx = left + width, ty = bottom + height * (float) rugSeries(kill, 1);
            float drop = easeOut((t - 1.4f) / 0.12f);
            float a = life * (t < 1.6f ? 1 : 0.75f + 0.25f * (float) Math.sin(t * 20));
            float w = 0.06f * size();
            float by = ty + (0.05f - ty) * drop;
            FxRender.quad(line, pose, tx - w, by, 0, argb(BEAM_PINK, a), tx + w, by, 0, argb(BEAM_PINK, a),
                    tx + w, ty, 0, argb(-1, a), tx - w, ty, 0, argb(-1, a));
            // Two soft side quads reach out to four half-widths, with alpha falling to 0 at their
            // outer edges.
            FxRender.quad(line, pose, tx - w * 4, by, 0, argb(BEAM_PINK, 0), tx - w, by, 0, argb(BEAM_PINK, a * 0.5f),
                    tx - w, ty, 0, argb(BEAM_PINK, a * 0.5f), tx - w * 4, ty, 0, argb(BEAM_PINK, 0));
            FxRender.quad(line, pose, tx + w, by, 0, argb(BEAM_PINK, a * 0.5f), tx + w * 4, by, 0, argb(BEAM_PINK, 0),
                    tx + w * 4, ty, 0, argb(BEAM_PINK, 0), tx + w, ty, 0, argb(BEAM_PINK, a * 0.5f));
        }
        // Pops the facing pose from the start of this method before the shockwave pushes its own.
        event.matrices().method_22909();

        /* Shockwave and cracks on the ground where the beam lands. */
        if (t >= 1.5f) {
            // Starts 0.1 s after the beam has landed. The pose is translated to the ground point
            // only and not rotated.
            float dt = t - 1.5f;
            class_243 from = inPlane(kill, kill.feet, chartLeft() + chartWidth(), 0.03);
            class_4587 matrices = event.matrices();
            matrices.method_22903();
            matrices.method_46416((float) (from.field_1352 - cam.field_1352), (float) (from.field_1351 - cam.field_1351),
                    (float) (from.field_1350 - cam.field_1350));
            class_4587.class_4665 m = matrices.method_23760();

            // The ring radius eases out to 2.4 * size over 0.6 s, and the ring fades over 0.9 s.
            // The inner radius is kept from going below zero.
            float r = 2.4f * size() * easeOut(dt / 0.6f);
            float fade = clamp(1 - dt / 0.9f) * life;
            FxRender.ring(line, m, Math.max(0, r - 0.25f), r, 0, 56,
                    (a, edge) -> argb(CRASH_RED, edge ? 0 : fade));
            FxRender.ring(line, m, 0, 0.35f * size(), 0, 24,
                    (a, edge) -> argb(BEAM_PINK, edge ? 0.9f * life : 0));

            // Seeded with seed * 5, so the cracks keep their shape. There are 8 cracks of 4
            // segments each, and each segment turns by up to ±0.45 radians from the one before.
            Random r0 = new Random(kill.seed * 5L);
            float grow = easeOut(dt / 0.25f);
            float alpha = clamp(1.2f - dt / 1.6f) * life;
            for (int i = 0; i < 8; i++) {
                double ang = r0.nextDouble() * Math.PI * 2;
                float px = 0, pz = 0;
                // Each crack grows to its full length of 0.9 to 1.9 times size within 0.25 s. Its
                // width tapers from 0.03 to 0.012 along the four segments.
                float length = (0.9f + r0.nextFloat()) * size() * grow;
                for (int j = 0; j < 4; j++) {
                    ang += (r0.nextDouble() - 0.5) * 0.9;
                    float nx = px + (float) Math.cos(ang) * length / 4, nz = pz + (float) Math.sin(ang) * length / 4;
                    FxRender.strokeXZ(line, m, px, pz, nx, nz, 0, 0.03f * (1 - j * 0.2f),
                            argb(-7958, alpha), argb(CRASH_RED, alpha * 0.6f));
                    px = nx;
                    pz = nz;
                }
            }
            matrices.method_22909();
        }
    }

    private void rugGlow(Render3DEvent event, class_4588 glow, Kill kill, float t) {
        // life scales every glow after the beam lands; the cursor before that ignores it.
        float life = ending(kill, t);
        float reveal = clamp(t / 1.35f);
        // This is the same tip that rugLight reaches at the same reveal, so the cursor rides the
        // end of the line.
        float tx = chartLeft() + chartWidth() * reveal, ty = chartBottom(kill) + chartHeight() * (float) rugSeries(kill, reveal);
        class_243 far = inPlane(kill, kill.feet, tx, ty);

        if (t < 1.4f) {
            /* A white cursor at the tip of the line. */
            FxRender.glow(event, glow, far, 0.3f * size(), argb(-1, 0.9f));
        } else {
            float dt = t - 1.4f;
            // The ground point under the beam swells over 0.2 s. Its alpha is a 1.2 s fade plus a
            // 0.3 floor that lasts until ending().
            class_243 r = inPlane(kill, kill.feet, chartLeft() + chartWidth(), 0.1);
            FxRender.glow(event, glow, r, (0.8f + 0.6f * clamp(dt / 0.2f)) * size(),
                    argb(BEAM_PINK, clamp(1 - dt / 1.2f) * life + 0.3f * life));
            FxRender.glow(event, glow, r, 0.45f * size(), argb(-1, 0.8f * life));
            // low here is the top of the line's end, where the beam begins.
            class_243 low = inPlane(kill, kill.feet, chartLeft() + chartWidth(),
                    chartBottom(kill) + chartHeight() * rugSeries(kill, 1));
            FxRender.glow(event, glow, low, 0.4f * size(), argb(-1, 0.7f * life));
        }
    }

    private void rugText(Render3DEvent event, Kill kill, float t) {
        // low is the chart's peak price from rugPeak and sets the scale of every figure below.
        float life = ending(kill, t);
        double low = rugPeak(kill);
        float s = size();
        float left = chartLeft(), width = chartWidth(), bottom = chartBottom(kill), height = chartHeight();

        for (int k = 0; k <= 2; k++) {
            // The labels read $0, then half and the full peak times 1.02. For example, a peak of
            // 700 gives "$0", "$357" and "$714".
            String pre = k == 0 ? "$0" : shortMoney(low * k / 2 * 1.02);
            text(event, pre, inPlane(kill, kill.feet, left + width + 0.6f * s, bottom + height * k / 2f), -1, 0.5f * life * Math.min(1f, t * 3), 0.5f * s);
        }

        if (t < 1.4f) {
            float reveal = clamp(t / 1.35f);
            // The price is scaled so it reaches exactly the peak at reveal = 1. rugSeries(kill, 1)
            // is above 0.9, so the division is never by zero.
            double price = low * rugSeries(kill, reveal) / rugSeries(kill, 1);
            class_243 p = inPlane(kill, kill.feet, left + width * reveal, bottom + height * rugSeries(kill, reveal) + 0.45 * s);
            text(event, money(price), p, MONEY_GREEN, 1f, 1.4f * s);
            return;
        }

        float dt = t - 1.4f;
        /* The shown value runs from the peak down to a big loss. */
        long loss = Math.round(low * 68 / 1000) * 1000;
        // For example, with a peak of 700, the loss is round(47.6) * 1000 = 48,000, and the shown
        // value eases from $700 to -$48,000 over 0.45 s.
        double shown = low + (-loss - low) * easeOut(dt / 0.45f);
        double crash = bottom + height * rugSeries(kill, 1);

        class_243 up = inPlane(kill, kill.feet, left + width * 0.6, crash + 0.65 * s);
        text(event, money(shown), up, CRASH_RED, life, 1.7f * s);
        // With the same numbers, 48,000 / 700 = 68.57 rounds to 69, so the line reads "-6,900%".
        text(event, String.format(Locale.ROOT, "%,d%%", -Math.round(loss / low * 100 / 100) * 100), up.method_1031(0, -0.42 * s, 0), CRASH_RED, life * 0.85f, 0.6f * s);

        String line = "YOU JUST GOT RUG PULLED";
        class_327 font = mc.field_1772;
        float scale = 0.9f * s;
        // Widths are measured with the font's method_1727 and scaled by scale / 16. x starts at
        // minus half the total width, so the line is centred on the chart's 60% point.
        float total = font.method_1727(line) * (scale / 16), x = -total / 2;
        double y = crash - 0.25 * s;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            float advance = font.method_1727(String.valueOf(ch)) * (scale / 16);
            /* Lands a letter at a time. */
            float land = 0.15f + i * 0.035f;
            // Letter i lands starting at 0.15 + 0.035 * i seconds and takes 0.35 s. For the 23
            // characters here, the last starts at 0.92 s.
            float p = easeOut((dt - land) / 0.35f);
            // Spaces are skipped but still advance x below, so the words keep their gaps.
            if (dt >= land && ch != ' ') {
                /* Each letter flies in from a point on an arc above its place. */
                double ang = Math.PI * (0.15 + 0.7 * i / line.length());
                // Start points are spread along a half-circle of radius 1.6 * size, at angles from
                // 0.15π to 0.85π in letter order.
                double fromX = left + width * 0.6 - Math.cos(ang) * 1.6 * s;
                double fromY = y + Math.sin(ang) * 1.6 * s;
                double toX = left + width * 0.6 + x + advance / 2;
                class_243 from = inPlane(kill, kill.feet, fromX + (toX - fromX) * p, fromY + (y - fromY) * p);
                text(event, String.valueOf(ch), from, CRASH_RED, life * Math.min(1f, (dt - land) * 6), scale);
            }
            x += advance;
        }

        // Appears 1 s after the crash and shrinks from 1.05 * size to 0.8 * size over 0.2 s.
        if (dt > 1) {
            float p = easeOut((dt - 1) / 0.2f);
            text(event, "LOSER.", inPlane(kill, kill.feet, left + width * 0.6, y - 0.5 * s), -1, life * p, (0.8f + 0.25f * (1 - p)) * s);
        }
    }

    /* --- margin call ----------------------------------------------------------------------- */

    /** Bottom of the trade panel, just above the body. */
    private float panelBottom(Kill kill) {
        // Based on the body's height, and also used by marginText, so the panel and its text stay
        // aligned.
        return kill.height + 0.35f;
    }

    private void marginFlat(Render3DEvent event, class_4588 c, Kill kill, class_243 cam, float t) {
        float life = ending(kill, t);
        // The panel is 2.5 * size wide and 1.6 * size tall, starting at panelBottom.
        float s = size(), w = 1.25f * s, h = 0.8f * s, y0 = panelBottom(kill);
        float enter = easeOut(t / 0.25f);
        class_4587.class_4665 pose = facing(event, kill, kill.feet, cam);

        // The panel is shown until 1.25 s; after that, shards fly. marginText switches over at the
        // same time.
        if (t < 1.25f) {
            // Price runs from 0 at 0.2 s to 1 at 1.2 s. marginText computes it the same way, so
            // the bar and the numbers agree.
            float price = clamp((t - 0.2f) / 1.0f);
            int border = argb(FxRender.mix(MONEY_GREEN, CRASH_RED, price), life * enter);
            // The panel grows out of its bottom centre over 0.25 s, and its border shifts colour
            // as the price falls.
            panel(c, pose, -w * enter, y0, w * enter, y0 + h * 2 * enter, argb(-15854560, 0.85f * life * enter), border, s);

            /* A bar filling from the middle toward the left as the price falls. */
            float bx1 = -w + 0.12f * s, by1 = y0 + 0.16f * s, bx2 = w - 0.12f * s;
            // The grey track behind the bar, pushed 0.002 forward so it draws over the panel.
            FxRender.quad(c, pose, bx1, by1, 0.002f, argb(-14011580, life), bx2, by1, 0.002f, argb(-14011580, life),
                    bx2, by1 + 0.06f * s, 0.002f, argb(-14011580, life), bx1, by1 + 0.06f * s, 0.002f, argb(-14011580, life));
            // The fill grows from the centre toward bx1 + 0.08 * size, quadratic in price. Min and
            // max keep the corner order the same on either side of the centre.
            float start = (bx1 + bx2) / 2, end = bx1 + 0.08f * s, x = start + (end - start) * price * price;
            int fill = argb(FxRender.mix(MONEY_GREEN, CRASH_RED, price), life);
            FxRender.quad(c, pose, Math.min(x, start), by1, 0.004f, fill, Math.max(x, start), by1, 0.004f, fill,
                    Math.max(x, start), by1 + 0.06f * s, 0.004f, fill, Math.min(x, start), by1 + 0.06f * s, 0.004f, fill);
        } else {
            /* The panel shatters into falling shards. */
            Random r = new Random(kill.seed * 3L);
            // Seeded with seed * 3, so the 18 shards repeat each frame. Their outward speed scales
            // with ox, so pieces from the edges fly farthest, and they fall with 6 * dt².
            float dt = t - 1.25f;
            for (int i = 0; i < 18; i++) {
                float ox = (r.nextFloat() * 2 - 1) * w, oy = y0 + r.nextFloat() * h * 2;
                float vx = ox * 2.2f + (r.nextFloat() - 0.5f), vy = 1.2f + r.nextFloat() * 1.5f, vz = (r.nextFloat() - 0.3f) * 2;
                float x = ox + vx * dt, y = oy + vy * dt - 6 * dt * dt, z = vz * dt;
                float sz = (0.06f + r.nextFloat() * 0.1f) * s;
                float spin = dt * (4 + r.nextFloat() * 8);
                float cr = (float) Math.cos(spin) * sz, sr = (float) Math.sin(spin) * sz;
                // Every third shard keeps the red colour; all of them fade within 1.4 s.
                int col = argb(i % 3 == 0 ? CRASH_RED : -15854560, clamp(1 - dt / 1.4f) * life);
                // The triangle's corners turn with spin; the third corner is pushed out in z so
                // the shard has some depth.
                FxRender.triangle(c, pose, x + cr, y + sr, z, col, x - sr, y + cr, z, col, x - cr, y - sr, z + sz * 0.3f, col);
            }
        }
        // Pops the facing pose for both branches.
        event.matrices().method_22909();
    }

    private static void panel(class_4588 c, class_4587.class_4665 pose,
                              float x1, float y1, float x2, float y2, int fill, int border, float s) {
        // The fill is inset by the border width and pushed 0.001 forward, so it draws over the
        // border quad and leaves a rim.
        float b = 0.025f * s;
        FxRender.quad(c, pose, x1, y1, 0, border, x2, y1, 0, border, x2, y2, 0, border, x1, y2, 0, border);
        FxRender.quad(c, pose, x1 + b, y1 + b, 0.001f, fill, x2 - b, y1 + b, 0.001f, fill, x2 - b, y2 - b, 0.001f, fill, x1 + b, y2 - b, 0.001f, fill);
    }

    private void marginLight(Render3DEvent event, class_4588 line, Kill kill, class_243 cam, float t) {
        // Starts with the liquidation at 1.2 s. Unlike the other passes, neither this ring nor
        // marginGlow is scaled by life.
        if (t < 1.2f) return;
        float dt = t - 1.2f;
        class_4587 matrices = event.matrices();
        matrices.method_22903();
        matrices.method_46416((float) (kill.feet.field_1352 - cam.field_1352), (float) (kill.feet.field_1351 - cam.field_1351) + 0.03f,
                (float) (kill.feet.field_1350 - cam.field_1350));
        // The radius eases out to 2.2 * size over 0.5 s, and the ring fades over 0.8 s.
        float r = 2.2f * size() * easeOut(dt / 0.5f), fade = clamp(1 - dt / 0.8f);
        FxRender.ring(line, matrices.method_23760(), Math.max(0, r - 0.2f), r, 0, 48, (p, e) -> argb(CRASH_RED, e ? 0 : fade));
        matrices.method_22909();
    }

    private void marginGlow(Render3DEvent event, class_4588 glow, Kill kill, float t) {
        if (t < 1.2f) return;
        float dt = t - 1.2f;
        class_243 m = kill.feet.method_1031(0, kill.height * 0.6, 0);
        // The flash sits at 60% of the body's height, grows over 0.2 s and fades over 0.7 s.
        FxRender.glow(event, glow, m, (1f + 1.2f * easeOut(dt / 0.2f)) * size(), argb(CRASH_RED, clamp(1 - dt / 0.7f)));
    }

    private void marginText(Render3DEvent event, Kill kill, float t) {
        float life = ending(kill, t), s = size(), y0 = panelBottom(kill), h = 0.8f * s;

        if (t < 1.25f) {
            float enter = easeOut(t / 0.25f), price = clamp((t - 0.2f) / 1.0f);
            // entry is worth / 40, and the liquidation price is 1% below it. For example, a worth
            // of 640,000 gives an entry of $16,000 and a liquidation at $15,840.
            double entry = kill.worth / 40, liq = entry * 0.99, value = entry - (entry - liq) * price * price;

            text(event, "LONG 100x  " + kill.name.toUpperCase(Locale.ROOT), inPlane(kill, kill.feet, 0, y0 + h * 1.72), -1, life * enter, 0.5f * s);
            text(event, "Entry " + money(entry) + "   Liq. " + money(liq), inPlane(kill, kill.feet, 0, y0 + h * 1.4), -5589816, life * enter, 0.34f * s);
            // The colour turns red once price reaches 0.5.
            int pnlC = price < 0.5f ? MONEY_GREEN : CRASH_RED;
            // The percentage is multiplied by 100 more, matching the 100x label. For example, at
            // price 0.5 the value is 0.25% below entry, shown as -25.0%; at price 1 it reads
            // -100.0%.
            double pnl = (value - entry) / entry * 100 * 100;
            text(event, String.format(Locale.ROOT, "%+.1f%%", pnl), inPlane(kill, kill.feet, 0, y0 + h * 0.88), pnlC, life * enter, 1.05f * s);
            text(event, money(value), inPlane(kill, kill.feet, 0, y0 + h * 0.52), -1, life * enter * 0.8f, 0.48f * s);
        }
        // From 1.2 s, overlapping the last 0.05 s of the panel text. The word slams from 3.0 *
        // size down to 1.6 * size over 0.15 s.
        if (t >= 1.2f) {
            float dt = t - 1.2f, slam = easeOut(dt / 0.15f);
            text(event, "LIQUIDATED", inPlane(kill, kill.feet, 0, y0 + h), CRASH_RED, life, (1.6f + 1.4f * (1 - slam)) * s);
            if (dt > 0.5f) {
                // worth is always positive, so shortMoney starts with "$" and substring(1) drops
                // it. For example, 640,000 reads "-640.0K gone".
                text(event, "-" + shortMoney(kill.worth).substring(1) + " gone", inPlane(kill, kill.feet, 0, y0 + h * 0.45), -1, life * clamp((dt - 0.5f) * 4), 0.65f * s);
            }
        }
    }

    /* --- exit liquidity --------------------------------------------------------------------- */

    /** Your own chest, where the coins fly to. */
    private class_243 yourChest() {
        // The partial-tick value from method_60637(true) is passed to method_30950, so the target
        // point moves smoothly between ticks. It sits 60% of the player's height up.
        float f = mc.method_61966().method_60637(true);
        return mc.field_1724.method_30950(f).method_1031(0, mc.field_1724.method_17682() * 0.6, 0);
    }

    private void liquidityGlow(Render3DEvent event, class_4588 glow, Kill kill, float t) {
        // to is recomputed every frame, so the coins home in on you even while you move.
        class_243 from = kill.feet.method_1031(0, kill.height * 0.6, 0), to = yourChest();
        // Seeded with seed * 11, and all three random draws for a coin come before its skip, so
        // every coin keeps its own path.
        Random r = new Random(kill.seed * 11L);
        int coins = 36;
        for (int i = 0; i < coins; i++) {
            // One coin every 0.05 s, each taking 0.55 to 0.8 s. The last leaves at 1.75 s.
            float born = i * 0.05f, span = 0.55f + r.nextFloat() * 0.25f;
            /* Each coin takes its own curved path. */
            class_243 arc = new class_243(r.nextGaussian(), 0.8 + r.nextFloat() * 1.2, r.nextGaussian()).method_1021(size());
            // The arc offset lifts each coin's midpoint 0.8 to 2 blocks and pushes it sideways by
            // a Gaussian amount.
            float p = (t - born) / span;
            if (p <= 0 || p >= 1) continue;
            // Smoothstep, so each coin starts and ends slowly.
            float e = p * p * (3 - 2 * p);
            class_243 mid = from.method_1019(to).method_1021(0.5).method_1019(arc);
            class_243 point = from.method_35590(mid, e).method_35590(mid.method_35590(to, e), e);
            float flick = (float) Math.abs(Math.sin(t * 12 + i));
            FxRender.glow(event, glow, point, (0.13f + 0.05f * flick) * size(), argb(GOLD, 0.95f));
            FxRender.glow(event, glow, point, 0.06f * size(), argb(-1, 0.8f * flick));
        }
        /* Both ends glow while the coins are flying. */
        float gone = clamp(1 - Math.abs(t - 1) / 1);
        // gone peaks at t = 1 and is 0 at t = 0 and at t = 2 and later, matching the coin stream.
        FxRender.glow(event, glow, from, 1.1f * size(), argb(GOLD, 0.3f * gone));
        FxRender.glow(event, glow, to.method_1019(mc.field_1724.method_5828(1.0f).method_1021(0.6)), 0.5f, argb(GOLD, 0.25f * gone));
    }

    private void liquidityText(Render3DEvent event, Kill kill, float t) {
        float life = ending(kill, t), s = size();
        // The drain takes 2 s. For example, at t = 1 half the worth is shown above them and half
        // as your gain.
        float drain = clamp(t / 2.0f);
        double left = kill.worth * (1 - drain);

        /* What they have left above them, what you gained on the way to you. */
        class_243 above = kill.feet.method_1031(0, kill.height + 0.8 * s, 0);
        // The label turns red only once the drain is complete.
        text(event, shortMoney(left), above, drain < 1 ? -8054 : CRASH_RED, life, 1.2f * s);
        // The gain label sits 40% of the way from their middle toward you, raised 0.6 * size, and
        // fades in over 0.25 s.
        text(event, "+" + shortMoney(kill.worth * drain), kill.feet.method_1031(0, kill.height * 0.5, 0).method_35590(yourChest(), 0.4).method_1031(0, 0.6 * s, 0), MONEY_GREEN, life * Math.min(1, t * 4), 0.95f * s);

        if (t > 2) {
            // Appears after the drain and shrinks from 1.5 * size to 1.1 * size over 0.2 s.
            float p = easeOut((t - 2) / 0.2f);
            text(event, "EXIT LIQUIDITY", above.method_1031(0, 0.6 * s, 0), -1, life * p, (1.1f + 0.4f * (1 - p)) * s);
        }
    }

    /* --- card declined ----------------------------------------------------------------------- */

    private float cardY(Kill kill) {
        // Also used by cardGlow and cardText, so the card, its flash and its text share one
        // height.
        return kill.height + 1.1f;
    }

    private void cardFlat(Render3DEvent event, class_4588 c, Kill kill, class_243 cam, float t) {
        float life = ending(kill, t);
        // The card is drawn at 1.6 times the scale. cardText uses 1.4, so text offsets are
        // measured on a slightly smaller scale than the card.
        float s = size() * 1.6f, w = 0.43f * s, h = 0.27f * s, y = cardY(kill);
        class_4587 matrices = event.matrices();
        // Pushes the base pose. The pushes below nest inside it, and the last pop of the method
        // removes it.
        class_4587.class_4665 pose = facing(event, kill, kill.feet, cam);

        /* The card reader, with its status light. */
        float readerFade = clamp(t / 0.3f) * life;
        // The reader sits 0.55 * size below the card and fades in over 0.3 s.
        float rw = 0.5f * s, ry = y - 0.55f * s;
        boolean gone = t >= 0.85f;
        FxRender.quad(c, pose, -rw, ry - 0.12f * s, 0, argb(-15066594, readerFade), rw, ry - 0.12f * s, 0,
                argb(-15066594, readerFade), rw, ry + 0.05f * s, 0, argb(-13882317, readerFade), -rw, ry + 0.05f * s, 0, argb(-13882317, readerFade));
        // The status pad shows one colour before 0.5 s, another until 0.85 s, and red from the
        // decline at 0.85 s.
        int pad = gone ? CRASH_RED : t > 0.5f ? -11446 : -12303292;
        FxRender.quad(c, pose, rw - 0.14f * s, ry - 0.07f * s, 0.003f, argb(pad, readerFade), rw - 0.06f * s, ry - 0.07f * s, 0.003f,
                argb(pad, readerFade), rw - 0.06f * s, ry - 0.01f * s, 0.003f, argb(pad, readerFade), rw - 0.14f * s, ry - 0.01f * s, 0.003f, argb(pad, readerFade));

        /* The card, spinning in and swiping. */
        if (t < 1.45f) {
            // The card grows from nothing while turning 540° to rest over 0.45 s.
            float enter = easeOut(t / 0.45f);
            // The swipe dips 0.45 * size between 0.5 and 0.7 s, then rises back over 0.25 s.
            float spin = t < 0.5f ? 0 : t < 0.7f ? (t - 0.5f) / 0.2f : Math.max(0, 1 - (t - 0.7f) / 0.25f);
            matrices.method_22903();
            matrices.method_46416(0, y - spin * 0.45f * s, 0);
            matrices.method_22907(class_7833.field_40718.rotationDegrees((1 - enter) * 540));
            matrices.method_22905(enter, enter, enter);
            card(c, matrices.method_23760(), -w, w, h, life, s);
            matrices.method_22909();
        } else {
            /* Snapped in two, the halves falling apart. */
            float dt = t - 1.45f;
            // Two halves, -1 for the left and +1 for the right. They drift apart, fall with 3 *
            // dt² and spin opposite ways at 160° per second.
            for (int side = -1; side <= 1; side += 2) {
                matrices.method_22903();
                matrices.method_46416(side * dt * 0.6f * s, y - 3 * dt * dt, side * dt * 0.2f);
                matrices.method_22907(class_7833.field_40718.rotationDegrees(-side * dt * 160));
                float fade = clamp(1 - dt / 1.2f) * life;
                // The left half spans -w to 0 and the right half spans 0 to w; card() trims the
                // chip to each.
                card(c, matrices.method_23760(), side < 0 ? -w : 0, side < 0 ? 0 : w, h, fade, s);
                matrices.method_22909();
            }
        }
        matrices.method_22909();
    }

    /** The card, or the part of it between x1 and x2. */
    private static void card(class_4588 c, class_4587.class_4665 pose,
                             float x1, float x2, float h, float alpha, float s) {
        // The body runs from -h to h with a two-tone vertical gradient.
        int top = argb(-13948111, alpha), bottom = argb(-16053490, alpha);
        FxRender.quad(c, pose, x1, -h, 0, bottom, x2, -h, 0, bottom, x2, h, 0, top, x1, h, 0, top);
        /* The chip. */
        float cx1 = -0.3f * s, cx2 = -0.18f * s;
        // The chip spans -0.3 * s to -0.18 * s and is clipped to x1..x2. The right half, from 0 to
        // w, therefore has no chip.
        if (cx2 > x1 && cx1 < x2) {
            cx1 = Math.max(cx1, x1);
            cx2 = Math.min(cx2, x2);
            FxRender.quad(c, pose, cx1, 0.02f * s, 0.002f, argb(-2512582, alpha), cx2, 0.02f * s, 0.002f,
                    argb(-2512582, alpha), cx2, 0.11f * s, 0.002f, argb(-798086, alpha), cx1, 0.11f * s, 0.002f, argb(-798086, alpha));
        }
        // A thin stripe 0.04 to 0.055 * s above the bottom edge, across the full x1..x2.
        FxRender.quad(c, pose, x1, -h + 0.04f * s, 0.002f, argb(-3562934, alpha * 0.8f),
                x2, -h + 0.04f * s, 0.002f, argb(-3562934, alpha * 0.8f),
                x2, -h + 0.055f * s, 0.002f, argb(-3562934, alpha * 0.8f), x1, -h + 0.055f * s, 0.002f, argb(-3562934, alpha * 0.8f));
    }

    private void cardGlow(Render3DEvent event, class_4588 glow, Kill kill, float t) {
        // A red flash at the card's height from the decline at 0.85 s. It grows over 0.15 s and
        // fades over 0.9 s.
        if (t < 0.85f) return;
        float dt = t - 0.85f;
        class_243 p = inPlane(kill, kill.feet, 0, cardY(kill));
        FxRender.glow(event, glow, p, (0.8f + 0.5f * easeOut(dt / 0.15f)) * size(),
                argb(CRASH_RED, clamp(1 - dt / 0.9f) * 0.8f));
    }

    private void cardText(Render3DEvent event, Kill kill, float t) {
        float life = ending(kill, t), s = size() * 1.4f;

        /* Their name on the card. */
        if (t > 0.3f && t < 1.45f) {
            // The name shows while the card is whole, from 0.3 to 1.45 s, fading in over 0.25 s.
            text(event, kill.name.toUpperCase(Locale.ROOT), inPlane(kill, kill.feet, 0, cardY(kill) - 0.12f * s), -1513234, life * clamp((t - 0.3f) * 4), 0.26f * s);
        }
        if (t >= 0.85f) {
            float dt = t - 0.85f;
            // DECLINED slams from 1.55 * s down to 0.95 * s over 0.12 s. The subtitle follows 0.35
            // s later.
            float p = easeOut(dt / 0.12f);
            text(event, "DECLINED", inPlane(kill, kill.feet, 0, cardY(kill) + 0.5f * s), CRASH_RED, life, (0.95f + 0.6f * (1 - p)) * s);
            if (dt > 0.35f) {
                text(event, "Insufficient funds", inPlane(kill, kill.feet, 0, cardY(kill) + 0.25f * s), -1, life * clamp((dt - 0.35f) * 4), 0.38f * s);
            }
        }
    }

    /* --- star of david ----------------------------------------------------------------------- */

    /** Corners of one unit triangle of the star, pointing up or, flipped, down. */
    private static float[][] starPoints(boolean flip) {
        // The corners of a unit triangle at 90°, 210° and 330°. Flipping adds 180°, giving 270°,
        // 30° and 150°. The two triangles together make the six-pointed outline.
        float[][] p = new float[3][2];
        for (int i = 0; i < 3; i++) {
            double a = Math.PI / 2 + (flip ? Math.PI : 0) + Math.PI * 2 * i / 3;
            p[i][0] = (float) Math.cos(a);
            p[i][1] = (float) Math.sin(a);
        }
        return p;
    }

    private void starLight(Render3DEvent event, class_4588 c, Kill kill, class_243 cam, float t) {
        float life = ending(kill, t), s = size();
        // The ground drawing holds until 1.45 s and then fades over 0.8 s, on top of ending().
        float ground = t < 1.45f ? 1 : clamp(1 - (t - 1.45f) / 0.8f);
        ground *= life;

        /* The star traced on the ground, one edge after another. */
        if (ground > 0.01f) {
            class_4587 matrices = event.matrices();
            matrices.method_22903();
            matrices.method_46416((float) (kill.feet.field_1352 - cam.field_1352), (float) (kill.feet.field_1351 - cam.field_1351) + 0.04f,
                    (float) (kill.feet.field_1350 - cam.field_1350));
            matrices.method_22907(class_7833.field_40716.rotation(kill.yaw));
            class_4587.class_4665 pose = matrices.method_23760();

            float r = 1.4f * s;
            // trace runs from 0 to 6 over 0.6 s. Edge n shows the fraction clamp(trace - n), so
            // one edge is drawn every 0.1 s. For example, at t = 0.25, trace is 2.5: edges 0 and 1
            // are whole and edge 2 is half drawn.
            float trace = clamp(t / 0.6f) * 6;
            float ringAlpha = ground;
            // A thin ring just outside the star, 1.08 to 1.12 times its radius, fading in over 0.3
            // s.
            FxRender.ring(c, pose, r * 1.08f, r * 1.12f, 0, 64, (ang, edge) -> argb(STAR_BLUE, ringAlpha * clamp(t / 0.3f)));
            int n = 0;
            for (int i = 0; i < 2; i++) {
                float[][] p = starPoints(i == 1);
                for (int j = 0; j < 3; j++, n++) {
                    float drawn = clamp(trace - n);
                    if (drawn <= 0) continue;
                    float x1 = p[j][0] * r, z1 = p[j][1] * r;
                    float x2 = p[(j + 1) % 3][0] * r, z2 = p[(j + 1) % 3][1] * r;
                    float tx = x1 + (x2 - x1) * drawn, tz = z1 + (z2 - z1) * drawn;
                    // A wide blue stroke is drawn, then a narrow white one 0.003 above it, so the
                    // white core shows on top.
                    FxRender.strokeXZ(c, pose, x1, z1, tx, tz, 0, 0.09f * s, argb(STAR_BLUE, ground), argb(STAR_BLUE, ground));
                    FxRender.strokeXZ(c, pose, x1, z1, tx, tz, 0.003f, 0.035f * s, argb(-1, ground), argb(-1, ground));
                }
            }
            matrices.method_22909();
        }

        /* A smaller star rising and spinning up over them. */
        if (t < 0.6f || t >= 1.5f) return;
        // The small star rises from the feet to 0.9 above the head over 0.8 s and turns one full
        // circle on the way. Its radius grows from 0.35 * s to 0.7 * s.
        float rise = easeOut((t - 0.6f) / 0.8f);
        class_243 at = kill.feet.method_1031(0, (kill.height + 0.9f) * rise, 0);
        class_4587 matrices = event.matrices();
        matrices.method_22903();
        matrices.method_46416((float) (at.field_1352 - cam.field_1352), (float) (at.field_1351 - cam.field_1351),
                (float) (at.field_1350 - cam.field_1350));
        matrices.method_22907(class_7833.field_40716.rotation(kill.yaw + rise * 3.1415927f * 2.0f));
        class_4587.class_4665 pose = matrices.method_23760();
        float r = (0.35f + 0.35f * rise) * s;
        for (int i = 0; i < 2; i++) {
            float[][] p = starPoints(i == 1);
            for (int j = 0; j < 3; j++) {
                float x1 = p[j][0] * r, y1 = p[j][1] * r, x2 = p[(j + 1) % 3][0] * r, y2 = p[(j + 1) % 3][1] * r;
                // The strokes lie in the local XY plane, so this star stands upright, while the
                // ground star lies in XZ.
                FxRender.strokeXY(c, pose, x1, y1, x2, y2, 0.08f * s, argb(STAR_BLUE, life), argb(STAR_BLUE, life));
                FxRender.strokeXY(c, pose, x1, y1, x2, y2, 0.03f * s, argb(-1, life), argb(-1, life));
            }
        }
        matrices.method_22909();
    }

    private void starGlow(Render3DEvent event, class_4588 glow, Kill kill, float t) {
        float life = ending(kill, t), s = size();
        // Before the rise, only a faint blue glow at the feet, growing over 0.6 s.
        if (t < 0.6f) {
            FxRender.glow(event, glow, kill.feet.method_1031(0, 0.1, 0), 1.6f * s, argb(STAR_BLUE, 0.3f * clamp(t / 0.6f)));
            return;
        }
        class_243 at = kill.feet.method_1031(0, kill.height + 0.9f, 0);
        // While rising, the glow follows the same height formula as the small star in starLight.
        if (t < 1.5f) {
            float rise = easeOut((t - 0.6f) / 0.8f);
            at = kill.feet.method_1031(0, (kill.height + 0.9f) * rise, 0);
            FxRender.glow(event, glow, at, (0.8f + 0.5f * rise) * s, argb(STAR_BLUE, 0.6f * life));
            FxRender.glow(event, glow, at, 0.4f * s, argb(-1, 0.6f * life));
            return;
        }

        /* A flash at the top and sparks thrown out from it. */
        float dt = t - 1.5f;
        // The flash sits at the top of the rise and expands over 0.2 s; a wider blue halo fades
        // over 0.8 s.
        FxRender.glow(event, glow, at, (1f + 1.6f * easeOut(dt / 0.2f)) * s, argb(-1, clamp(1 - dt / 0.5f)));
        FxRender.glow(event, glow, at, 2.4f * s, argb(STAR_BLUE, 0.5f * clamp(1 - dt / 0.8f)));

        // Seeded with seed * 7. Each of the 36 sparks flies out at 2 to 4.5 * s with a bias
        // upward, falls with 2 * dt², and has its own fade time of 0.8 to 1.3 s.
        Random r = new Random(kill.seed * 7L);
        for (int i = 0; i < 36; i++) {
            class_243 dir = new class_243(r.nextGaussian(), r.nextGaussian() * 0.7 + 0.3, r.nextGaussian()).method_1029()
                    .method_1021((2 + r.nextFloat() * 2.5) * s);
            class_243 p = at.method_1019(dir.method_1021(dt)).method_1031(0, -2 * dt * dt, 0);
            float fade = clamp(1 - dt / (0.8f + r.nextFloat() * 0.5f)) * life;
            FxRender.glow(event, glow, p, 0.12f * s, argb(i % 2 == 0 ? STAR_BLUE : -1, fade));
        }
    }

    /* --- israel flag ------------------------------------------------------------------------- */

    /** A pole beside the body, with the flag raised up it. */
    private void flagFlat(Render3DEvent event, class_4588 c, Kill kill, class_243 cam, float t) {
        // Here life is easeOut(ending), so the flag shrinks back smoothly over the last half
        // second rather than linearly.
        float life = easeOut(ending(kill, t)), s = size();
        // The pole stands 0.75 * s to one side of the body, across the facing plane.
        class_243 mount = inPlane(kill, kill.feet, 0.75f * s, 0);
        class_4587 matrices = event.matrices();
        // The return value is unused; the pose is read from the stack just after, and the pop at
        // the end of the method removes it.
        facing(event, kill, mount, cam);
        class_4587.class_4665 pose = matrices.method_23760();

        // The pole shoots up to 3.1 * s over 0.3 s and shrinks with life at the end.
        float rise = 3.1f * s * easeOut(t / 0.3f) * life;
        float r = 0.035f * s;
        IsraelFlag.pole(c, pose, rise, r);

        float waving = easeOut((t - 0.3f) / 1.0f) * life;
        // The cloth appears after the pole is up. Its size and its position on the pole scale with
        // life and waving, so it unfurls over 1 s.
        if (t > 0.3f) IsraelFlag.cloth(c, pose, r, (rise - 0.05f * s - 1.08f * s * life) * waving, 1.5f * s * life, 1.08f * s * life, t, s);
        matrices.method_22909();
    }

    private void flagGlow(Render3DEvent event, class_4588 glow, Kill kill, float t) {
        // life here is plain ending(); the light's height applies easeOut(life) itself, so it
        // tracks the pole top from flagFlat.
        float life = ending(kill, t), s = size();
        class_243 mount = inPlane(kill, kill.feet, 0.75f * s, 0);

        /* A gold light on top of the pole. */
        FxRender.glow(event, glow, mount.method_1031(0, 3.1f * s * easeOut(t / 0.3f) * easeOut(life) + 0.05, 0), 0.25f * s, argb(GOLD, life));

        // The flash and twinkles start with the second cue at 1.3 s.
        if (t < 1.3f) return;
        float dt = t - 1.3f;
        Random r = new Random(kill.seed * 17L);
        /* A flash and twinkles around the middle of the flag. */
        class_243 at = inPlane(kill, kill.feet, 0.75f * s + 0.75f * s, 2.5f * s);
        // The flash is centred 0.75 * s beyond the pole and 2.5 * s up, and fades over 0.8 s.
        FxRender.glow(event, glow, at, (1.2f + 0.6f * easeOut(dt / 0.3f)) * s, argb(-1, 0.4f * clamp(1 - dt / 0.8f) * life));
        for (int i = 0; i < 24; i++) {
            double a = r.nextDouble() * Math.PI * 2, rr = (0.8 + r.nextDouble() * 1.2) * s;
            // Each twinkle's own speed plus a random phase, wrapped with % 1, makes it loop from
            // bottom to top of a band 1.6 * s tall. The sine pulse is brightest halfway up.
            double rise = (dt * (0.6 + r.nextDouble() * 0.6) + r.nextDouble()) % 1;
            class_243 p = at.method_1031(Math.cos(a) * rr, (rise - 0.5) * 1.6 * s, Math.sin(a) * rr * 0.4);
            float pulse = (float) Math.sin(rise * Math.PI);
            FxRender.glow(event, glow, p, 0.1f * s, argb(i % 2 == 0 ? STAR_BLUE : -1, pulse * life));
        }
    }
}
