package dev.dradanor.module.effects;

import dev.dradanor.setting.ColorSetting;

/**
 * An effect's two colours, as settings of its module, and the gradient between them. The gradient
 * runs start to end and back over each whole unit of t, so it loops without a seam.
 */
public final class Palette {
    private final ColorSetting start;
    private final ColorSetting end;

    private Palette(ColorSetting start, ColorSetting end) {
        this.start = start;
        this.end = end;
    }

    /** Adds the two colour settings to the module. */
    static Palette create(FxModule module, int defaultStart, int defaultEnd) {
        return new Palette(
                module.addSetting(new ColorSetting("Start Color", "The gradient's first colour", defaultStart)),
                module.addSetting(new ColorSetting("End Color", "The gradient's second colour", defaultEnd)));
    }

    /** The colour (ARGB) at t: 0 is the start colour, 0.5 the end colour, 1 the start again. */
    public int at(float t) {
        float f = t - (float) Math.floor(t);
        float mix = f < 0.5f ? f * 2f : 2f - f * 2f;
        int a = start.get(), b = end.get();
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int ca = a >>> shift & 0xFF, cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * mix) << shift;
        }
        return out;
    }
}
