package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ColorUtil;
import dev.dradanor.util.RenderUtil;

import it.unimi.dsi.fastutil.ints.Int2FloatMap;
import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Floats damage and healing numbers above nearby entities, drifting up and fading out.
 *
 * <p>Health is read off each entity every tick and any change becomes a number showing
 * how much was lost or gained.</p>
 */
public class DamageParticlesModule extends dev.dradanor.module.Module {

    /** One floating number. */
    private record Popup(String text, class_243 pos, int color, long start) {}

    private final NumberSetting     range    = add(new NumberSetting ("Range",    "Track entities this close", 24, 4, 64, 1));
    private final NumberSetting     duration = add(new NumberSetting ("Duration", "Seconds each number stays", 1.2, 0.3, 4.0, 0.1));
    private final NumberSetting     scale    = add(new NumberSetting ("Scale",    "Text size", 1.0, 0.3, 3.0, 0.05));
    private final BoolSetting       healing  = add(new BoolSetting   ("Healing",  "Also show healing", true));
    private final ColorSetting      damageColor = add(new ColorSetting("Damage", "Damage number colour", 0xFFFF5577));
    private final ColorSetting      healColor   = (ColorSetting) add(new ColorSetting("Heal",   "Healing number colour", 0xFF55FF99)).visibleWhen(healing::get);

    /** Last tick's health, keyed by entity id - the baseline a change is read against. */
    private final Int2FloatMap health = new Int2FloatOpenHashMap();

    private final List<Popup> popups = new ArrayList<>();
    private final Random random = new Random();

    public DamageParticlesModule() {
        super("Damage Particles", "Shows damage numbers above entities", Category.COSMETIC);
    }

    @Override protected void onDisable() {
        health.clear();
        popups.clear();
    }

    @Override public void onTick() {
        // This is the range squared, e.g. 24 gives 576, and method_5858 is compared against it.
        double limit = range.get() * range.get();
        // This is rebuilt each tick, so entities that leave range drop out of the baseline. One
        // that returns shows no number on its first tick back.
        Int2FloatMap seen = new Int2FloatOpenHashMap();

        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (!(entity instanceof class_1309 living) || mc.field_1724.method_5858(entity) > limit) {
                continue;
            }
            // Absorption hearts count as health here.
            float now = living.method_6032() + living.method_6067();
            seen.put(entity.method_5628(), now);

            if (!health.containsKey(entity.method_5628())) {
                continue; // Seen this tick for the first time - nothing to diff against.
            }
            float delta = now - health.get(entity.method_5628());
            // Changes under 0.05 are ignored so tiny float jitter spawns nothing. Healing is
            // filtered here, so the heal colour is read only when healing is on.
            if (Math.abs(delta) < 0.05f || (delta > 0f && !healing.get())) {
                continue;
            }

            // Scatter the source across the body so several numbers from one fight
            // do not stack into a single unreadable glyph.
            class_243 origin = entity.method_73189().method_1031(
                    (random.nextDouble() - 0.5) * entity.method_17681(),
                    entity.method_17682() * 0.8,
                    (random.nextDouble() - 0.5) * entity.method_17681());

            // One decimal of the magnitude is shown: a loss of 3 shows as "3.0", a gain of 2.5 as
            // "+2.5".
            popups.add(new Popup(
                    String.format(delta < 0 ? "%.1f" : "+%.1f", Math.abs(delta)),
                    origin,
                    delta < 0 ? damageColor.get() : healColor.get(),
                    System.currentTimeMillis()));
        }

        // Replacing rather than merging keeps only entities checked this tick as next tick's
        // baseline.
        health.clear();
        health.putAll(seen);
    }

    @Override public void onRender3D(Render3DEvent event) {
        long now = System.currentTimeMillis();
        double lifetime = duration.get() * 1000.0;

        Iterator<Popup> iterator = popups.iterator();
        while (iterator.hasNext()) {
            Popup popup = iterator.next();
            // t runs from 0 to 1 over the lifetime. 600 ms into a 1.2 s duration gives 0.5.
            double t = (now - popup.start) / lifetime;
            if (t >= 1.0) {
                iterator.remove();
                continue;
            }
            // Rise while fading, slowly at first and faster towards the end.
            int alpha = (int) ((popup.color >>> 24) * (1.0 - t * t));
            class_243 pos = popup.pos.method_1031(0, t * 0.8, 0);
            RenderUtil.drawText(event, popup.text, pos,
                    ColorUtil.withAlpha(popup.color, Math.max(alpha, 8)), scale.getFloat() * 0.4f);
        }
    }
}
