/*
 * Plays a chosen effect and sound where one of your recent targets dies. onTick stamps every
 * current target in engaged, then scans the map. A dead entity is passed to play and removed; a
 * removed entity, or one not targeted within ENGAGE_MEMORY, is dropped silently. play spawns
 * particles, a client-side lightning bolt or firework burst, and can ask a blueprint module to
 * build at the body. For SOUL it also records a Soul, which onRender3D draws as rising glows until
 * Soul Time runs out.
 */
package dev.dradanor.module.effects;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.utility.BlockTextModule;
import dev.dradanor.module.utility.BlueprintModule;
import dev.dradanor.module.utility.DrawingModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FxRender;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1538;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4588;
import net.minecraft.class_9283;

/** Effects where someone you were fighting died: souls rising, lightning, a firework and more. */
public class KillEffectsModule extends TargetFxModule {

    /**
     * Only SOUL leaves state to draw later; every other effect fires once inside play.
     */
    public enum Effect {
        SOUL, LIGHTNING, FIREWORK, EXPLOSION, TOTEM, HEARTS
    }

    /**
     * Mapped to a sound event in play; NONE plays nothing.
     */
    public enum Sound {
        NONE, THUNDER, LEVEL_UP, BELL, CHALLENGE, ORB
    }

    /** Build another module's design where they died. */
    public enum Build {
        /**
         * DRAWING uses DrawingModule and TEXT uses BlockTextModule; OFF skips building.
         */
        OFF, DRAWING, TEXT
    }

    /** How long, in milliseconds, a target stays engaged after it was last one of your targets. */
    private static final long ENGAGE_MEMORY = 3_000L;

    private final EnumSetting<Effect> effect = add(new EnumSetting<>("Effect",
            "What plays where they died", Effect.SOUL));
    /**
     * Used by onRender3D both as the soul's lifetime and as the divisor for its progress.
     */
    private final NumberSetting soulTime = add(new NumberSetting("Soul Time",
            "Seconds the soul takes to rise", 2.0, 0.5, 5.0, 0.1))
            .visibleWhen(() -> effect.is(Effect.SOUL));
    private final EnumSetting<Build> build = add(new EnumSetting<>("Build",
            "Also build your Drawing or Block Text where they died, with that module's settings"
                    + " (it doesn't need to be on)", Build.OFF));
    private final EnumSetting<Sound> sound = add(new EnumSetting<>("Sound",
            "Sound played on a kill", Sound.LEVEL_UP));
    private final BoolSetting particles = add(new BoolSetting("Soul Particles",
            "Vanilla soul particles burst out too", true))
            .visibleWhen(() -> effect.is(Effect.SOUL));

    private final Palette palette = palette(0xFFFF77C8, 0xFFFFFFFF);
    /**
     * Passed to both render passes in onRender3D.
     */
    private final BoolSetting throughWalls = targetSettings();

    /**
     * pos is the body position, height comes from method_17682, and start is a nanoTime stamp.
     */
    private record Soul(class_243 pos, float height, long start) {
    }

    /** When each entity was last one of your targets. */
    private final Map<class_1309, Long> engaged = new HashMap<>();
    /**
     * Filled by play and trimmed by onRender3D once a soul is older than Soul Time.
     */
    private final List<Soul> souls = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Counts down from -300000, so each bolt gets its own id: the first is -300000, the next
     * -300001.
     */
    private int nextLightningId = -300_000;

    public KillEffectsModule() {
        super("Kill Effects", "Effects when someone you were fighting dies");
    }

    @Override
    protected void onDisable() {
        super.onDisable();
        // Clearing engaged means a target that dies while the module is off causes no effect after
        // it is turned back on.
        engaged.clear();
        souls.clear();
    }

    @Override
    public void onTick() {
        // Wall-clock milliseconds, so differences can be compared with ENGAGE_MEMORY.
        long now = System.currentTimeMillis();
        // Current targets are refreshed every tick, so each stays engaged until 3 s after it stops
        // being a target.
        for (class_1309 target : targets()) {
            engaged.put(target, now);
        }

        // An explicit iterator allows removal during the scan.
        Iterator<Map.Entry<class_1309, Long>> iterator = engaged.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_1309, Long> entry = iterator.next();
            class_1309 entity = entry.getKey();
            // Dead: flagged or down to zero health. Removed or long-unseen targets are dropped quietly.
            boolean dead = entity.method_29504() || entity.method_6032() <= 0;
            // Removed right after play, so each death plays once. A target that dies 2 s after you
            // switch away still counts.
            if (dead) {
                play(entity);
                iterator.remove();
            } else if (entity.method_31481() || now - entry.getValue() > ENGAGE_MEMORY) {
                iterator.remove();
            }
        }
    }

    private void play(class_1309 entity) {
        class_243 pos = entity.method_73189();
        // The build runs whatever Effect is chosen.
        if (!build.is(Build.OFF)) {
            buildAt(entity);
        }
        double x = pos.field_1352, y = pos.field_1351, z = pos.field_1350;
        float height = entity.method_17682();

        switch (effect.get()) {
            case SOUL -> {
                souls.add(new Soul(pos, height, System.nanoTime()));
                if (particles.get()) {
                    // 25 soul particles scattered with a horizontal Gaussian spread of 0.3, placed
                    // from the feet up to the entity's height, drifting upward at 0.05 to 0.1.
                    for (int i = 0; i < 25; i++) {
                        mc.field_1687.method_8406(class_2398.field_23114,
                                x + random.nextGaussian() * 0.3, y + random.nextDouble() * height,
                                z + random.nextGaussian() * 0.3,
                                random.nextGaussian() * 0.02, 0.05 + random.nextDouble() * 0.05,
                                random.nextGaussian() * 0.02);
                    }
                }
            }
            case LIGHTNING -> {
                // Client-only and cosmetic, with a negative id kept apart from the server's entity ids.
                class_1538 bolt = new class_1538(class_1299.field_6112, mc.field_1687);
                bolt.method_5838(nextLightningId--);
                bolt.method_29495(pos);
                bolt.method_29498(true);
                mc.field_1687.method_53875(bolt);
            }
            case FIREWORK -> {
                // Samples the palette at 0, 0.33 and 0.66, with & 0xFFFFFF keeping only the low 24
                // bits of each colour.
                IntList colors = IntList.of(palette.at(0) & 0xFFFFFF, palette.at(0.33f) & 0xFFFFFF,
                        palette.at(0.66f) & 0xFFFFFF);
                class_9283 burst = new class_9283(
                        class_9283.class_1782.field_7977, colors, IntList.of(0xFFFFFF), true, true);
                // Client-only firework bursts.
                mc.field_1687.method_8547(x, y + height + 0.5, z, 0, 0, 0, List.of(burst));
            }
            // A single particle at the body's mid-height.
            case EXPLOSION -> mc.field_1687.method_8406(class_2398.field_11221,
                    x, y + height / 2, z, 0, 0, 0);
            case TOTEM -> {
                // 60 particles from mid-height, thrown outward with Gaussian 0.5 horizontal speed
                // and upward speed of up to 0.6.
                for (int i = 0; i < 60; i++) {
                    mc.field_1687.method_8406(class_2398.field_11220,
                            x, y + height / 2, z,
                            random.nextGaussian() * 0.5, random.nextDouble() * 0.6, random.nextGaussian() * 0.5);
                }
            }
            case HEARTS -> {
                // 20 particles spread around the body from 0.3 above its feet, all rising at 0.1.
                for (int i = 0; i < 20; i++) {
                    mc.field_1687.method_8406(class_2398.field_11201,
                            x + random.nextGaussian() * 0.4, y + random.nextDouble() * height + 0.3,
                            z + random.nextGaussian() * 0.4, 0, 0.1, 0);
                }
            }
        }

        class_3414 sfx = switch (sound.get()) {
            case NONE -> null;
            case THUNDER -> class_3417.field_14865;
            case LEVEL_UP -> class_3417.field_14709;
            case BELL -> class_3417.field_17265;
            case CHALLENGE -> class_3417.field_15195;
            case ORB -> class_3417.field_14627;
        };
        if (sfx != null) {
            // Played at the death position with volume 0.7 and pitch 1.
            mc.field_1687.method_8486(x, y, z, sfx, class_3419.field_15248, 0.7f, 1f, false);
        }
    }

    /** Build the chosen module's design where they died, facing away from you toward them. */
    private void buildAt(class_1309 entity) {
        // Only reached when Build isn't OFF, so anything other than DRAWING means TEXT.
        BlueprintModule builder = build.is(Build.DRAWING)
                ? DradaNor.getModules().get(DrawingModule.class)
                : DradaNor.getModules().get(BlockTextModule.class);
        // The direction comes from the horizontal offset between you and the body. If its axis
        // fails the method_10179 check, your own method_5735 direction is used instead.
        class_2350 facing = class_2350.method_10142(entity.method_23317() - mc.field_1724.method_23317(), 0,
                entity.method_23321() - mc.field_1724.method_23321());
        if (!facing.method_10166().method_10179()) {
            facing = mc.field_1724.method_5735();
        }
        // buildAt returns false while the last build is still going.
        if (!builder.buildAt(entity.method_24515(), facing)) {
            ChatUtil.info("Kill Effects: " + builder.getName() + " is still building the last one");
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // Returning early when there are no souls also skips the render-pass setup below.
        if (souls.isEmpty()) {
            return;
        }
        long now = System.nanoTime();
        double duration = soulTime.get();
        // Expiry uses >=, matching the progress range of 0 up to just below 1 that fadeAt expects.
        souls.removeIf(s -> (now - s.start) / 1e9 >= duration);

        // Two passes: the wide halo first, then the pale core and wisps over it.
        class_4588 light = FxRender.textured(event, FxRender.GLOW, true, throughWalls.get());
        for (Soul soul : souls) {
            // Over Soul Time the halo climbs 3.5 blocks above the body's mid-height.
            double progress = (now - soul.start) / 1e9 / duration;
            FxRender.glow(event, light, soul.pos.method_1031(0, soul.height * 0.5 + progress * 3.5, 0),
                    0.9f, FxRender.fade(palette.at(0), fadeAt(progress) * 0.5f));
        }

        class_4588 core = FxRender.textured(event, FxRender.GLOW, false, throughWalls.get());
        for (Soul soul : souls) {
            double progress = (now - soul.start) / 1e9 / duration;
            // Shared by the core and every wisp, so they fade together.
            float fade = fadeAt(progress);
            class_243 center = soul.pos.method_1031(0, soul.height * 0.5 + progress * 3.5, 0);

            // Bright core climbing with it.
            FxRender.glow(event, core, center, 0.32f, FxRender.fade(FxRender.lighten(palette.at(0), 0.5f), fade));

            // Wisps that spiral up around it, closing in as it rises.
            for (int i = 0; i < 6; i++) {
                // Each of the 6 wisps is a trail of 8 glows. Point k lags by 0.04 in t and shrinks
                // and dims by k/8.
                for (int k = 0; k < 8; k++) {
                    double t = progress * 6 - k * 0.04;
                    // Wisps start 60° apart and turn 3 radians per unit of t. Since t reaches 6,
                    // each makes about 18 radians over the soul's life.
                    double angle = t * 3 + i * Math.PI / 3;
                    // The spiral tightens from 0.55 at the start to 0.22 at the end.
                    double spread = 0.55 * (1 - progress * 0.6);
                    // Rises by t/6 × 3.5, keeping pace with the core, plus a 0.12 step per wisp so
                    // they sit at staggered heights.
                    double y = soul.height * 0.2 + t / 6 * 3.5 + i * 0.12;
                    float tail = 1 - k / 8f;
                    class_243 pos = soul.pos.method_1031(Math.cos(angle) * spread, y, Math.sin(angle) * spread);
                    FxRender.glow(event, core, pos, 0.09f * tail,
                            FxRender.fade(palette.at(i / 6f), fade * tail));
                }
            }
        }
    }

    /** Fade in over the first 15% of its life, then out to nothing. */
    private static float fadeAt(double progress) {
        // For example, progress 0.075 gives 0.5, 0.575 gives 1 - 0.425/0.85 = 0.5, and 1 gives 0.
        return (float) (progress < 0.15 ? progress / 0.15 : 1 - (progress - 0.15) / 0.85);
    }
}
