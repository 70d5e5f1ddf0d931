package dev.dradanor.module.hud;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;

/**
 * The font lyric lines are drawn in, whose glyph atlases are sampled smoothly (the glyph mixins
 * note each atlas the font bakes and ask which ones are smooth), and the colour blend the HUD
 * uses between two colours.
 */
public final class LyricFont {
    /** The lyric font's id. */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("dradanor", "lyrics");

    private static final Set<GpuTextureView> SMOOTH = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private LyricFont() {}

    /** A font baked a glyph atlas; the lyric font's atlases are remembered as smooth. */
    public static void noteAtlas(Identifier font, GpuTextureView atlas) {
        if (ID.equals(font) && atlas != null) SMOOTH.add(atlas);
    }

    public static boolean isSmooth(GpuTextureView atlas) {
        return atlas != null && SMOOTH.contains(atlas);
    }

    /** The ARGB colour {@code t} (0..1, clamped) of the way from {@code from} to {@code to}, per channel. */
    public static int mix(int from, int to, float t) {
        float f = Math.max(0f, Math.min(1f, t));
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = from >>> shift & 0xFF, b = to >>> shift & 0xFF;
            out |= Math.round(a + (b - a) * f) << shift;
        }
        return out;
    }
}
