/*
 * Draws an animated sky dome in the 3D render event. It lays down a zenith-to-horizon colour
 * gradient, then three scrolling textured layers picked by the style's pattern, then optional
 * falling streaks and, for the ISRAEL style, a large spinning star. Every dome pass reuses one
 * precomputed grid of unit directions, so the layers differ only in shade function, texture tiling
 * and scroll offset. Each texture gets a linear-filtered sampler the first time it is used; a set
 * records which ones are done and is cleared on disable. A separate modify hook replaces two
 * attribute colours with the style's horizon colour when Match Fog is on.
 */
package dev.dradanor.module.effects;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.mixin.AbstractTextureAccessor;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.IsraelFlag;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1044;
import net.minecraft.class_12197;
import net.minecraft.class_12206;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Vector3f;

public class AuraSkyModule extends SkyFxModule {

    /**
     * Each style fixes the pattern and five packed colours. zenith and horizon make the base
     * gradient, glow tints the main layers, highlight tints the fine or overlay layer, and streak
     * tints the falling streaks.
     */
    public enum Style {
        AURORA(Pattern.PLASMA, -16442860, -15975894, -13303894, -6488104, -9633852),
        SANDSTORM(Pattern.PLASMA, -14807292, -11654132, -23492, -10096, -20400),
        CRIMSON(Pattern.PLASMA, -14941176, -11922920, -46498, -20296, -36736),
        VIOLET(Pattern.PLASMA, -15858664, -13888952, -4952833, -1783553, -3632897),
        CRYSTAL(Pattern.CELLS, -16711160, -16378320, -12937473, -6501121, -3611393),
        ISRAEL(Pattern.PLASMA, -16770468, -12618544, -1, -3613441, -1);

        final Pattern pattern;
        final int zenith;
        final int horizon;
        final int glow;
        final int highlight;
        final int streak;

        Style(Pattern pattern, int zenith, int horizon, int glow, int highlight, int streak) {
            this.pattern = pattern;
            this.zenith = zenith;
            this.horizon = horizon;
            this.glow = glow;
            this.highlight = highlight;
            this.streak = streak;
        }
    }

    /**
     * PLASMA draws two plasma layers and one fine-plasma layer; CELLS draws three cells layers.
     */
    enum Pattern { PLASMA, CELLS }

    /** Colour of a dome vertex from its direction and texture coordinates. */
    private interface Shade {
        int color(Vector3f dir, float u, float v);
    }

    private static final class_2960 PLASMA = texture("plasma");
    private static final class_2960 PLASMA_FINE = texture("plasma_fine");
    private static final class_2960 CELLS = texture("cells");
    private static final class_2960 STREAK = texture("streak");

    /**
     * Elevations in degrees, passed as the second argument of direction, running from bottom to
     * top. They start at -14 so the gradient continues under the horizon, are packed closely
     * around 0 where the fade curves change fastest, and end at 90, the zenith.
     */
    private static final float[] RINGS = {-14, -5, -1, 1, 3, 5, 8, 11, 15, 20, 26, 33, 41, 50, 60, 71, 82, 90};
    private static final int SEGMENTS = 72;
    private static final int STREAKS = 70;

    /**
     * The extra column repeats azimuth 360, so the last quad of each ring closes the circle
     * without wrapping the index.
     */
    private static final Vector3f[][] GRID = new Vector3f[RINGS.length][SEGMENTS + 1];

    static {
        for (int r = 0; r < RINGS.length; r++) {
            for (int i = 0; i <= SEGMENTS; i++) GRID[r][i] = direction(360.0f * i / SEGMENTS, RINGS[r]);
        }
    }

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style",
            "Aurora green, sandstorm gold, crimson, violet, crystal blue cells, or Israel blue and white with a giant Star of David",
            Style.AURORA));
    private final NumberSetting speed = add(new NumberSetting("Speed", "How fast the sky moves", 1.0, 0.0, 4.0, 0.05));
    private final NumberSetting brightness = add(new NumberSetting("Brightness", "How bright the glowing pattern is", 1.0, 0.2, 2.0, 0.05));
    private final NumberSetting scale = add(new NumberSetting("Scale", "How big the pattern is", 1.0, 0.3, 3.0, 0.05));
    private final BoolSetting streaks = add(new BoolSetting("Streaks", "Glowing streaks falling from the sky", true));
    private final BoolSetting fog = add(new BoolSetting("Match Fog", "Fade the land into the sky's colour", true));

    /**
     * Texture ids whose sampler has already been replaced, so the lookup and swap happen once per
     * id until onDisable clears the set.
     */
    private final Set<class_2960> repeating = new HashSet<>();
    /**
     * Four values per streak: angle, reach, fall speed (also used for length) and phase.
     */
    private final float[] streakSeeds = new float[STREAKS * 4];

    public AuraSkyModule() {
        super("Aura Sky", "A glowing, moving aurora, plasma, crystal or Israel sky");
        // A fixed seed gives the same streak layout every time the module is built.
        Random random = new Random(42);
        for (int i = 0; i < streakSeeds.length; i++) streakSeeds[i] = random.nextFloat();
    }

    @Override
    public String getInfo() {
        return style.getDisplayName();
    }

    /**
     * Only Integer values of the two attributes compared below are changed. Anything else, or any
     * call while disabled or with Match Fog off, passes through. With made-up values, 0x80AABBCC
     * and a horizon of 0xFF102030 give 0x80102030.
     */
    public Object modify(class_12197<?> attribute, Object value) {
        if (!isEnabled() || !fog.get() || !(value instanceof Integer argb)) return value;
        if (attribute != class_12206.field_63742 && attribute != class_12206.field_63746) return value;
        // keep the original alpha, take the style's horizon colour
        return (argb & 0xFF000000) | (style.get().horizon & 0x00FFFFFF);
    }

    /**
     * Fetches the texture object for id through mc and installs a linear-filtered sampler from the
     * render system's sampler cache, using the mixin accessor.
     */
    private void repeat(class_2960 id) {
        if (repeating.contains(id)) return;
        class_1044 texture = mc.method_1531().method_4619(id);
        ((AbstractTextureAccessor) texture).dradanor$setSampler(RenderSystem.getSamplerCache().method_75297(FilterMode.LINEAR));
        repeating.add(id);
    }

    @Override
    protected void onDisable() {
        // Emptying the set makes the next enable install the samplers again.
        repeating.clear();
    }

    /** The sky is drawn in the level pass (no file holds another caller of renderSky). */
    @Override
    public void onRender3D(Render3DEvent event) {
        renderSky(event);
    }

    /**
     * Order matters: the gradient is drawn first and everything else lands over it. t is time
     * scaled by Speed, so Speed 0 freezes all motion while the sky still draws.
     */
    public void renderSky(Render3DEvent event) {
        if (!hasSky()) return;
        Style s = style.get();
        float distance = skyDistance();
        float t = (float) (time() * speed.get());
        class_4587.class_4665 pose = event.matrices().method_23760();

        class_4588 base = FxRender.quads(event, false, false);
        // The trailing tiles of 0 makes dome emit plain coloured vertices. toward is 1 at dir.y
        // -0.05 and below, and 0 from 0.45 up; dir.y 0.2 gives a ratio of 0.5, smoothstep 0.5, so
        // toward is 0.5.
        dome(pose, base, distance, (dir, u, v) -> {
            float toward = 1.0f - smooth(-0.05f, 0.45f, dir.y);
            return FxRender.mix(s.zenith, s.horizon, toward);
        }, 0, 0, 0);

        float bright = brightness.getFloat();
        // Scale divides every tiles value, so Scale 2 halves the repeats and makes features twice
        // as large.
        float zoom = 1.0f / scale.getFloat();
        if (s.pattern == Pattern.PLASMA) {
            repeat(PLASMA);
            repeat(PLASMA_FINE);
            // The two plasma layers scroll in opposite x directions at different tilings, so they
            // drift against each other.
            layer(event, pose, PLASMA, distance, 0.20f * zoom, t * 0.005f, t * 0.002f, s.glow, 0.9f * bright);
            layer(event, pose, PLASMA, distance, 0.13f * zoom, -t * 0.0035f, t * 0.004f, s.glow, 0.4f * bright);
            // pulse swings between 0.5 and 1.0.
            float pulse = 0.75f + 0.25f * (float) Math.sin(t * 0.4);
            layer(event, pose, PLASMA_FINE, distance, 0.28f * zoom, t * 0.007f, -t * 0.0025f, s.highlight, 0.3f * bright * pulse);
        } else {
            repeat(CELLS);
            // breathe swings between 0.6 and 1.0.
            float breathe = 0.8f + 0.2f * (float) Math.sin(t * 0.6);
            // The first and third layers share tiling and scroll, so the highlight sits exactly on
            // the glow pattern. The middle layer is finer and counter-scrolls.
            layer(event, pose, CELLS, distance, 0.18f * zoom, t * 0.002f, t * 0.001f, s.glow, 1.0f * bright * breathe);
            layer(event, pose, CELLS, distance, 0.33f * zoom, -t * 0.0015f, t * 0.002f, s.glow, 0.35f * bright);
            layer(event, pose, CELLS, distance, 0.18f * zoom, t * 0.002f, t * 0.001f, s.highlight, 0.25f * bright * breathe);
        }

        if (streaks.get()) streaks(event, s, t);
        if (s == Style.ISRAEL) bigStar(event, distance, t, bright);
    }

    /**
     * Translates event.matrices() up to 0.62 of the sky distance and turns it by t*0.03 so the
     * star spins slowly. The first and last calls on matrices bracket this change, so it does not
     * reach later drawing. With a distance of 100 the star has radius 42, and the ring spans 47.04
     * to 48.72.
     */
    private void bigStar(Render3DEvent event, float distance, float t, float bright) {
        class_4587 matrices = event.matrices();
        matrices.method_22903();
        matrices.method_46416(0.0f, distance * 0.62f, 0.0f);
        matrices.method_22907(class_7833.field_40716.rotation(t * 0.03f));
        class_4587.class_4665 pose = matrices.method_23760();
        float r = distance * 0.42f;
        float breathe = 0.8f + 0.2f * (float) Math.sin(t * 0.5);
        class_4588 light = FxRender.quads(event, true, false);
        // The blue star goes first and a white one follows with a smaller last argument. Both
        // share the breathe and Brightness fade, and the white one is more opaque.
        IsraelFlag.starXZ(light, pose, r, 0, distance * 0.06f, FxRender.fade(0xFF3D7BFF, 0.5f * breathe * bright));
        IsraelFlag.starXZ(light, pose, r, -0.05f, distance * 0.022f, FxRender.fade(0xFFFFFFFF, 0.85f * breathe * bright));
        FxRender.ring(light, pose, r * 1.12f, r * 1.16f, -0.1f, 96, (a, inner) -> FxRender.fade(0xFFFFFFFF, 0.45f * breathe * bright));
        matrices.method_22909();
    }

    /**
     * Each vertex uses one colour whose alpha follows smooth(-0.02, 0.22, dir.y). The layer is
     * therefore invisible below the horizon and reaches full strength once dir.y passes 0.22.
     */
    private void layer(Render3DEvent event, class_4587.class_4665 pose, class_2960 texture, float distance,
                       float tiles, float du, float dv, int color, float strength) {
        class_4588 consumer = FxRender.textured(event, texture, true, false);
        dome(pose, consumer, distance,
                (dir, u, v) -> FxRender.fade(color, strength * smooth(-0.02f, 0.22f, dir.y)),
                tiles, du, dv);
    }

    /**
     * Emits one quad per grid cell, 17 rings by 72 segments for 1224 quads, with corners a, b, c,
     * d going round the cell. A tiles value of 0 or less selects untextured vertices.
     */
    private void dome(class_4587.class_4665 pose, class_4588 consumer, float distance, Shade shade,
                      float tiles, float du, float dv) {
        boolean textured = tiles > 0;
        for (int r = 0; r < RINGS.length - 1; r++) {
            for (int i = 0; i < SEGMENTS; i++) {
                Vector3f a = GRID[r][i];
                Vector3f b = GRID[r][i + 1];
                Vector3f c = GRID[r + 1][i + 1];
                Vector3f d = GRID[r + 1][i];
                vertex(consumer, pose, a, distance, shade, tiles, du, dv, textured);
                vertex(consumer, pose, b, distance, shade, tiles, du, dv, textured);
                vertex(consumer, pose, c, distance, shade, tiles, du, dv, textured);
                vertex(consumer, pose, d, distance, shade, tiles, du, dv, textured);
            }
        }
    }

    private static void vertex(class_4588 consumer, class_4587.class_4665 pose, Vector3f dir, float distance,
                               Shade shade, float tiles, float du, float dv, boolean textured) {
        // project the direction onto a plane above the viewer for the texture coordinates
        float lift = Math.max(dir.y, 0.0f) + 0.12f;
        // lift never falls below 0.12, so directions at or under the horizon do not divide by
        // zero. At the zenith u equals du; a horizon direction with x 1 and tiles 0.2 gets u of
        // about 1.67 plus du.
        float u = dir.x / lift * tiles + du;
        float v = dir.z / lift * tiles + dv;
        int color = shade.color(dir, u, v);
        if (textured) FxRender.textured(consumer, pose, dir.x * distance, dir.y * distance, dir.z * distance, u, v, color);
        else FxRender.vertex(consumer, pose, dir.x * distance, dir.y * distance, dir.z * distance, color);
    }

    /**
     * Each streak is a vertical quad at a fixed spot around the viewer. It is widened along the
     * camera's right vector, rotated by the camera and flattened to horizontal, so it stays
     * side-on to the view. If that vector nearly vanishes, as when looking straight up or down, it
     * falls back to +x.
     */
    private void streaks(Render3DEvent event, Style s, float t) {
        repeat(STREAK);
        class_4588 consumer = FxRender.textured(event, STREAK, true, false);
        class_4587.class_4665 pose = event.matrices().method_23760();
        Vector3f right = new Vector3f(1, 0, 0).rotate(event.camera().field_63081);
        right.y = 0;
        if (right.lengthSquared() < 0.0001f) right.set(1, 0, 0);
        right.normalize();

        // Per streak: angle is 0 to about 2π, reach is 8 to 68 and fallSpeed is 0.18 to 0.30.
        // phase cycles 0 to 1, moving top from 45 down to -15 before it jumps back.
        for (int i = 0; i < STREAKS; i++) {
            float angle = streakSeeds[i * 4] * 6.283f;
            float reach = 8.0f + streakSeeds[i * 4 + 1] * 60.0f;
            float fallSpeed = 0.18f + streakSeeds[i * 4 + 2] * 0.12f;
            float phase = (t * fallSpeed + streakSeeds[i * 4 + 3]) % 1.0f;
            float x = (float) Math.cos(angle) * reach;
            float z = (float) Math.sin(angle) * reach;
            float top = 45.0f - phase * 60.0f;
            // Length reuses the fall-speed seed, so faster streaks are also longer, from 2.5 to
            // 5.5. Width grows with reach, so distant streaks stay visible.
            float length = 2.5f + streakSeeds[i * 4 + 2] * 3.0f;
            float width = 0.06f + reach * 0.004f;
            // Alpha falls from 0.9 to 0.36 over one fall.
            int color = FxRender.fade(s.streak, 0.9f * (1.0f - phase * 0.6f));
            float rx = right.x * width;
            float rz = right.z * width;
            // Corners run bottom-left, bottom-right, top-right, top-left, with texture v 1 at the
            // bottom.
            FxRender.textured(consumer, pose, x - rx, top - length, z - rz, 0, 1, color);
            FxRender.textured(consumer, pose, x + rx, top - length, z + rz, 1, 1, color);
            FxRender.textured(consumer, pose, x + rx, top, z + rz, 1, 0, color);
            FxRender.textured(consumer, pose, x - rx, top, z - rz, 0, 0, color);
        }
    }

    /**
     * Smoothstep over the range from to to, clamped to 0 to 1; every caller passes from smaller
     * than to. For example, smooth(0, 1, 0.25) gives 0.15625.
     */
    private static float smooth(float from, float to, float x) {
        float t = Math.max(0.0f, Math.min(1.0f, (x - from) / (to - from)));
        return t * t * (3.0f - 2.0f * t);
    }
}
