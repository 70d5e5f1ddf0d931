package dev.dradanor.module.render;

import dev.dradanor.gui.Theme;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_332;

/**
 * A cosmetic warning: the screen edges glow and pulse in a colour when your
 * health drops below a threshold, stronger the closer you are to dying.
 */
public class LowHealthWarningModule extends dev.dradanor.module.Module {

    /**
     * How the glow throbs. Heartbeat is a quick double-thump, breathing a slow
     * rise and fall, steady a constant presence.
     */
    public enum Pulse {HEARTBEAT, BREATH, STEADY}

    // The glow is drawn as several stacked frames: how far in each one reaches
    // (as a fraction of the depth) and how strongly it is drawn.
    private static final float[] BAND_REACH = {1.0F, 0.55F, 0.22F};
    /**
     * The weights add up to 1.14. The bands overlap, so colour piles up most near the edge. Each
     * band's alpha is strength * weight * (0.6 + 0.4 * beat).
     */
    private static final float[] BAND_WEIGHT = {0.5F, 0.34F, 0.3F};

    // Number of vertical strips used to fade the side edges.
    private static final int STRIPS = 24;

    private final NumberSetting warnBelow = add(new NumberSetting("Warn Below", "Health (in half hearts) where it starts", 7, 2, 20, 1));
    private final BoolSetting absorption = add(new BoolSetting("Count Absorption", "Golden hearts count as health", true));
    private final EnumSetting<Pulse> pulse = add(new EnumSetting<>("Pulse", "Heartbeat, slow breathing, or a steady glow", Pulse.HEARTBEAT));
    private final NumberSetting intensity = add(new NumberSetting("Intensity", "How strong the glow is", 0.7, 0.2, 1.0, 0.05));
    private final NumberSetting reach = add(new NumberSetting("Reach", "How far in from the edges it goes", 0.16, 0.06, 0.35, 0.01));
    private final BoolSetting edgeLine = add(new BoolSetting("Edge Line", "A thin bright line right at the edge", true));

    private final BoolSetting themed = add(new BoolSetting("Theme Color", "Use your theme's accent instead of Glow Color", false));
    private final ColorSetting glow = add(new ColorSetting("Glow Color", "Colour of the glow", 0xFFFF2A4A));

    // 0 when silent, 1 when the warning is fully shown.
    private float level;

    // How much danger the screen is showing: 0 just under the line, 1 with no
    // health left.
    private float danger;

    // Pulse phase, 0..1.
    private float phase;

    /**
     * 0 means no frame has been drawn since enabling. That first frame gets dt = 0, and because
     * now - 0 exceeds the gap limit it also resets.
     */
    private long lastFrame;

    public LowHealthWarningModule() {
        super("Low Health Warning", "The screen edges pulse red when your health is low", Category.COSMETIC);
    }

    @Override
    protected void onEnable() {
        level = 0F;
        phase = 0F;
        lastFrame = 0L;
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        long now = System.nanoTime();
        // Capped at 0.1 s so one slow frame can't jump most of the easing.
        float dt = lastFrame == 0L ? 0F : Math.min(0.1F, (now - lastFrame) / 1_000_000_000f);

        // A long gap means no frames were drawn for a while. Don't animate the
        // whole gap in one jump.
        if (now - lastFrame > 250_000_000L) {
            // Resetting phase restarts the pulse cleanly rather than mid-beat.
            level = 0F;
            phase = 0F;
        }
        lastFrame = now;

        boolean dead = mc.field_1724 == null || mc.field_1724.method_29504();
        float want = 0F;
        // Spectators and invulnerable players get no warning.
        if (!dead && !mc.field_1724.method_7325() && !mc.field_1724.method_31549().field_7480) {
            float health = mc.field_1724.method_6032() + (absorption.get() ? mc.field_1724.method_6067() : 0F);
            float limit = warnBelow.get().floatValue();

            if (health < limit) {
                want = 1F;
                // danger changes only while under the limit. Otherwise it keeps its last value, so
                // the fade-out keeps the last pulse rate. With limit 7 and health 3, danger is
                // 4/7, about 0.57.
                danger = Math.max(0F, Math.min(1F, (limit - health) / limit));
            }
        }

        // Rise fast, fade slow; on death drop out quickly.
        float rate = dead ? 12F : want > level ? 5F : 2.6F;
        // This is an exponential approach that does not depend on frame rate. At rate 5 and dt
        // 0.016, level closes about 7.7% of the gap.
        level += (want - level) * (1F - (float) Math.exp(-rate * dt));
        // Below 0.003 with nothing wanted, snap to silent and skip drawing entirely.
        if (level < 0.003F && want == 0F) {
            level = 0F;
            phase = 0F;
            return;
        }

        // 64 to 150 beats a minute depending on danger, half that when breathing.
        float bpm = 64F + 86F * danger;
        if (pulse.is(Pulse.BREATH)) bpm *= 0.5F;
        // At danger 0.5 the rate is 107 bpm, about 1.78 cycles per second.
        phase = (phase + dt * bpm / 60F) % 1F;

        float beat = beat();
        // Smoothstep eases both ends: level 0.25 shows as 0.156 and 0.5 stays 0.5.
        float shown = level * level * (3F - 2F * level);
        float strength = intensity.get().floatValue() * shown * (0.45F + 0.55F * danger);

        int w = context.method_51421();
        int h = context.method_51443();
        // A reach of 0.16 on a 1080 px short side gives 172.8 px, and 193.5 at a full beat.
        float depth = reach.get().floatValue() * Math.min(w, h) * (1F + 0.12F * beat);

        // Alpha is dropped here because frame() supplies its own.
        int rgb = (themed.get() ? Theme.accent() : glow.get()) & 0xFFFFFF;

        for (int i = 0; i < BAND_REACH.length; i++) {
            frame(context, w, h, depth * BAND_REACH[i], rgb, strength * BAND_WEIGHT[i] * (0.6F + 0.4F * beat));
        }

        // A thin, brighter frame right at the edge of the screen.
        if (edgeLine.get()) {
            // Never thinner than 2 px.
            float line = Math.max(2f, depth * 0.07f);
            int bright = mix(rgb, 0xFFFFFF, 0.5F);
            frame(context, w, h, line, bright, intensity.get().floatValue() * shown * (0.2F + 0.55F * beat));
        }
    }

    // Pulse strength, 0..1. Heartbeat is two thumps per cycle: a strong one
    // and a weaker echo just after it. Breathing is a smooth cosine, steady a
    // constant.
    private float beat() {
        if (pulse.is(Pulse.STEADY)) return 0.35F;
        if (pulse.is(Pulse.BREATH)) return 0.5F - 0.5F * (float) Math.cos(Math.PI * 2 * phase);

        // The echo at 0.2 is weighted 0.62, and the sum is clamped to 1.
        return Math.min(1F, bump(phase, 0.0F) + 0.62F * bump(phase, 0.2F));
    }

    // A single thump: a narrow gaussian around the given point, wrapping around
    // the cycle.
    private static float bump(float phase, float at) {
        float d = Math.abs(phase - at);
        // The distance wraps around, so phase 0.98 is 0.02 from 0. At a distance of 0.065 the bump
        // is e^-1, about 0.37.
        d = Math.min(d, 1F - d) / 0.065F;
        return (float) Math.exp(-d * d);
    }

    // Linear mix of two RGB colours, t = 0 gives a, t = 1 gives b.
    private static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) * (1F - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1F - t) + ((b >> 8) & 0xFF) * t);
        int c = (int) ((a & 0xFF) * (1F - t) + (b & 0xFF) * t);
        // The result has no alpha byte, so callers add their own.
        return (r << 16) | (g << 8) | c;
    }

    // A frame fading inwards from all four edges: gradients on top and bottom,
    // stepped strips on the sides.
    private static void frame(class_332 context, int w, int h, float depth, int rgb, float alpha) {
        int a = Math.round(255F * Math.max(0F, Math.min(1F, alpha)));
        // Nothing is drawn if the frame is under 1 px deep or alpha rounds to 0.
        if (depth < 1F || a == 0) return;

        int edge = (a << 24) | rgb;
        // Using the same hue at zero alpha makes the gradient fade out without darkening.
        int clear = rgb; // same hue, zero alpha

        int d = Math.max(1, Math.round(depth));
        context.method_25296(0, 0, w, d, edge, clear);
        context.method_25296(0, h - d, w, h, clear, edge);

        for (int i = 0; i < STRIPS; i++) {
            // Integer division gives zero-width strips when d is under 24, and those are skipped.
            // For d = 10, strip 0 spans 0 to 0.
            int x0 = d * i / STRIPS;
            int x1 = d * (i + 1) / STRIPS;
            if (x1 <= x0) continue;

            // Alpha falls linearly, from about 98% at the outer strip to 2% at the inner one. The
            // sides run the full height, so they overlap the top and bottom gradients at the
            // corners.
            int sa = Math.round(a * (1F - (i + 0.5F) / STRIPS));

            int c = (sa << 24) | rgb;
            context.method_25294(x0, 0, x1, h, c);
            context.method_25294(w - x1, 0, w - x0, h, c);
        }
    }
}
