/*
 * Tracks consecutive hits on one living target. A hit within the window on the same target raises
 * the count, and any other hit restarts it at 1. Rendering shows "x" and the count above the
 * target with a bounce, and takes its colour from how far the count is past the minimum. It fades
 * out over 0.5 s once the window has passed and adds a callout word at milestones.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.RenderUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Counts your combo: consecutive hits on the same target, shown floating over them.
 * Long enough of no hits and it resets.
 */
public class ComboCounterModule extends FxModule {

    /**
     * Parallel to CALLOUTS. The last milestone reached picks the word, so a combo of 9 shows
     * "Amazing".
     */
    private static final int[] MILESTONES = {3, 5, 8, 12, 16, 20};
    private static final String[] CALLOUTS = {"Nice", "Great", "Amazing", "Insane", "Godlike", "UwU"};

    private final NumberSetting window = add(new NumberSetting(
            "Window", "Seconds between hits before the combo resets", 1.5, 0.5, 5.0, 0.1));
    private final NumberSetting minimum = add(new NumberSetting(
            "Minimum", "Combo needed before it shows", 2.0, 1.0, 10.0, 1.0));
    private final NumberSetting size = add(new NumberSetting(
            "Size", "How big the text is", 1.0, 0.4, 3.0, 0.05));
    private final BoolSetting callouts = add(new BoolSetting(
            "Callouts", "Words at milestones, like Nice and Insane", true));
    private final Palette palette = palette(0xFFFFB6E1, 0xFFFF3D8B);

    /**
     * Shared between onPostAttack, which writes it, and onRender3D and getInfo, which read it.
     */
    private class_1309 target;
    private int combo;
    private long lastHit;

    public ComboCounterModule() {
        super("Combo Counter", "Counts your combo over whoever you're hitting", Category.TARGETS);
    }

    @Override
    public String getInfo() {
        // Returns null once the window lapses, even though the count is kept for the fade-out.
        return combo >= minimum.getInt() && active() ? "x" + combo : null;
    }

    @Override
    protected void onDisable() {
        target = null;
        combo = 0;
    }

    @Override
    public void onPostAttack(class_1297 entity) {
        if (!(entity instanceof class_1309 living)) return;
        // Example: with a 1.5 s window, hits at 0 s and 1.2 s on the same target give 2, and a hit
        // at 3 s gives 1. Non-living entities are ignored and do not refresh lastHit.
        combo = living == target && active() ? combo + 1 : 1;
        target = living;
        lastHit = System.nanoTime();
    }

    private boolean active() {
        return (System.nanoTime() - lastHit) / 1.0E9 < window.get();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (target == null || combo < minimum.getInt() || target.method_31481()) return;
        float age = (float) ((System.nanoTime() - lastHit) / 1.0E9);
        // Stays at 1 until age passes the window, then falls linearly over 0.5 s. With a window of
        // 1.5, an age of 1.75 gives 0.5.
        float fade = 1 - Math.max(0, (age - window.getFloat()) / 0.5F);
        if (fade < 0.04F) return;
        // Each hit bounces the number up bigger and lets it settle again.
        float bounce = 1 + 0.6F * (float) Math.exp(-age * 9) * (float) Math.cos(age * 30);
        // With a minimum of 2, a combo of 8 gives 0.5, and heat caps at 1 from a combo of 14.
        float heat = Math.min(1, (combo - minimum.getInt()) / 12.0F);
        int color = FxRender.fade(FxRender.opaque(palette.at(heat)), fade);
        class_243 top = target.method_30950(tickDelta()).method_1031(0, target.method_17682() + 0.6, 0);
        RenderUtil.drawText(event, "x" + combo, top, color, 0.8F * size.getFloat() * bounce);
        if (!callouts.get()) return;
        String callout = null;
        for (int i = 0; i < MILESTONES.length; i++) {
            if (combo >= MILESTONES[i]) callout = CALLOUTS[i];
        }
        if (callout == null) return;
        RenderUtil.drawText(event, callout + "!", top.method_1031(0, 0.35 * size.get(), 0),
                FxRender.fade(0xFFFFFFFF, fade), 0.45F * size.getFloat());
    }
}
