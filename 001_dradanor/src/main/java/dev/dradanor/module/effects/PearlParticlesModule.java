/*
 * Tracks each entity of type class_1299.field_6082 by its method_5628() value across frames, and
 * draws its recent path as a chain of glow sprites. A ring and a flash mark the place where it
 * disappears. Each frame, onRender3D first records new positions into trails. It then moves the
 * trails of entities no longer present into fading and, if Landing Burst is on, queues a burst at
 * the last recorded point. Finally it ages and draws every live and fading trail, drops fading
 * trails once they are empty, and draws and expires bursts.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1676;
import net.minecraft.class_243;
import net.minecraft.class_4588;

/**
 * Every ender pearl in the world leaves a glowing trail, and where one lands it lets off a
 * ring of light and a flash. The trail is built from the pearl's own positions, kept per
 * entity id.
 */
public class PearlParticlesModule extends FxModule
{
    /**
     * Length is converted to nanoseconds each frame: 1.2 seconds becomes 1.2e9, the age past which
     * points are dropped.
     */
    private final NumberSetting length = add(new NumberSetting("Length", "Seconds the trail lasts",
        1.2, 0.2, 4.0, 0.05));
    private final NumberSetting width = add(new NumberSetting("Width", "How wide the trail glows",
        0.22, 0.05, 0.8, 0.01));

    private final BoolSetting sparkles = add(new BoolSetting("Sparkles", "Specks scattering off the trail",
        true));
    private final BoolSetting burst = add(new BoolSetting("Landing Burst", "A ring of light where the pearl lands",
        true));
    private final BoolSetting onlyYours = add(new BoolSetting("Only Yours", "Just your own pearls", false));

    private final Palette palette = palette(0xFF5CFFD8, 0xFFB45CFF);

    private record Point(class_243 pos, long time) {}

    private record Burst(class_243 pos, long time) {}

    /**
     * Keyed by method_5628(). Each deque runs from oldest to newest: points are added at the end
     * and aged off the front.
     */
    private final Map<Integer, ArrayDeque<Point>> trails = new HashMap<>();
    /** Pearls that landed or despawned, still fading out. */
    private final List<ArrayDeque<Point>> fading = new ArrayList<>();
    private final List<Burst> bursts = new ArrayList<>();

    public PearlParticlesModule()
    {
        super("Pearl Particles", "Ender pearls leave a glowing trail and burst where they land",
            Category.EFFECTS);
    }

    @Override
    protected void onDisable()
    {
        // All three collections are cleared, so re-enabling starts with no trails, fading trails
        // or bursts.
        trails.clear();
        fading.clear();
        bursts.clear();
    }

    @Override
    public void onRender3D(Render3DEvent event)
    {
        if (mc.field_1687 == null) return;

        // System.nanoTime is the clock for point and burst ages, and every comparison below is in
        // nanoseconds.
        long now = System.nanoTime();
        long life = (long) (length.get() * 1_000_000_000.0);
        float tickDelta = tickDelta();

        Set<Integer> present = new HashSet<>();
        for (class_1297 entity : mc.field_1687.method_18112())
        {
            if (entity.method_5864() != class_1299.field_6082) continue;
            // Entities that are not class_1676 pass this filter even with Only Yours on. Only
            // class_1676 entities whose method_24921() differs from mc.field_1724 are skipped.
            if (onlyYours.get() && entity instanceof class_1676 p && p.method_24921() != mc.field_1724)
                continue;

            present.add(entity.method_5628());
            ArrayDeque<Point> trail = trails.computeIfAbsent(entity.method_5628(), id -> new ArrayDeque<>());

            // Interpolated position; a new point is added only once the pearl has moved a little.
            class_243 pos = entity.method_30950(tickDelta);
            // An empty trail always takes the point, so a trail that aged out while its entity
            // stayed under the 0.0025 method_1025 threshold starts again.
            if (trail.isEmpty() || trail.peekLast().pos.method_1025(pos) > 0.0025)
                trail.addLast(new Point(pos, now));
        }

        // A pearl that is gone either landed or was removed.
        Iterator<Map.Entry<Integer, ArrayDeque<Point>>> it = trails.entrySet().iterator();
        // The iterator's remove is used so entries can be dropped while walking the map.
        while (it.hasNext())
        {
            Map.Entry<Integer, ArrayDeque<Point>> entry = it.next();
            if (present.contains(entry.getKey())) continue;
            it.remove();

            // A trail already emptied by aging gets no burst and is not kept for fading.
            if (!entry.getValue().isEmpty())
            {
                if (burst.get()) bursts.add(new Burst(entry.getValue().peekLast().pos, now));
                fading.add(entry.getValue());
            }
        }

        class_4588 glow = FxRender.textured(event, FxRender.GLOW, true, false);
        class_243 cam = event.camera().field_63078;

        // Live and fading trails are aged and drawn in the same way.
        List<ArrayDeque<Point>> all = new ArrayList<>(trails.values());
        all.addAll(fading);

        for (ArrayDeque<Point> trail : all)
        {
            while (!trail.isEmpty() && now - trail.peekFirst().time > life) trail.pollFirst();

            // Points older than life have just been dropped from the front, so age below stays
            // between 0 and 1.
            int i = 0;
            int n = trail.size();
            Point before = null;
            for (Point p : trail)
            {
                float age = (float) (now - p.time) / life;
                // near is 0 when method_1022 to the camera is 1.5 or less and 1 at 4.5 or more,
                // linear in between (0.5 at 3).
                float near = (float) Math.max(0.0, Math.min(1.0, (p.pos.method_1022(cam) - 1.5) / 3.0));
                float fade = (1.0F - age) * near;
                // The colour position is the point's place along the trail plus time() * 0.3,
                // wrapped into 0..1, so the colours flow along the trail over time.
                int color = palette.at((float) (((float) i / Math.max(1, n) + time() * 0.3) % 1.0));

                // Connect this point to the last one instead of just dropping a sprite at it,
                // otherwise a fast pearl leaves a dotted line.
                int steps = before == null ? 1 : Math.max(1, Math.min(8, (int) (before.pos.method_1022(p.pos) / 0.12)));
                // steps is the gap divided by 0.12, clamped to 1..8. A 0.5 gap gives 4 sprites at
                // 1/4, 2/4, 3/4 and 4/4 of the way, the last landing on p. The first point gets a
                // single sprite at its own position.
                for (int s = 1; s <= steps; s++)
                {
                    class_243 at = before == null ? p.pos : before.pos.method_35590(p.pos, (double) s / steps);
                    // Sprite size runs from 40% of Width at fade 0 to 100% at fade 1, and alpha is
                    // half of fade.
                    FxRender.glow(event, glow, at, width.getFloat() * (0.4F + 0.6F * fade),
                        FxRender.fade(color, fade * 0.5F));
                }

                // Small lighter specks thrown off so the trail sparkles.
                if (sparkles.get() && (i * 7919 + (int) (p.time >> 20)) % 5 == 0)
                {
                    // The selection test mixes the index with the point's time, so the same points
                    // sparkle every frame. The seed also comes from the point's time, so each
                    // speck keeps its direction while its offset grows with age, up to 0.25.
                    double seed = (p.time % 1000) / 1000.0 * Math.PI * 2.0;
                    class_243 off = new class_243(Math.cos(seed + i), Math.sin(seed * 1.7 + i) * 0.5, Math.sin(seed + i))
                        .method_1021(0.25 * age);
                    FxRender.glow(event, glow, p.pos.method_1019(off), 0.04F,
                        FxRender.fade(FxRender.lighten(color, 0.6F), fade));
                }
                before = p;
                i++;
            }
        }
        // A fading trail is removed only once every one of its points has aged out.
        fading.removeIf(ArrayDeque::isEmpty);

        // Without bursts, the second consumer is never requested.
        if (bursts.isEmpty()) return;

        class_4588 light = FxRender.quads(event, true, false);
        // Bursts last 0.6 seconds. Expired ones are removed before drawing, so progress stays
        // between 0 and 1.
        bursts.removeIf(b -> now - b.time > 600_000_000L);
        for (Burst b : bursts)
        {
            float progress = (now - b.time) / 600_000_000.0F;
            // A ring that races outward and vanishes, plus a shrinking flash.
            float outer = 0.3F + 1.4F * (1.0F - (1.0F - progress) * (1.0F - progress));
            // outer eases out: progress 0 gives 0.3, progress 0.5 gives 0.3 + 1.4 × 0.75 = 1.35,
            // and progress 1 gives 1.7. inner is always 75% of outer.
            float inner = outer * 0.75F;
            float alpha = 1.0F - progress;

            // Lying flat, just above where the pearl was last seen.
            event.matrices().method_22903();
            // The burst position is taken relative to the camera and lifted 0.05.
            event.matrices().method_46416((float) (b.pos.field_1352 - cam.field_1352),
                (float) (b.pos.field_1351 - cam.field_1351) + 0.05F,
                (float) (b.pos.field_1350 - cam.field_1350));

            // The ring has 40 segments. Vertices for which the callback's flag is true get alpha
            // 0, and the others get alpha × 0.8.
            FxRender.ring(light, event.matrices().method_23760(), inner, outer, 0.0F, 40,
                (t, in) -> FxRender.fade(palette.at(t), in ? 0.0F : alpha * 0.8F));
            event.matrices().method_22909();

            // The flash sits 0.3 above the burst and shrinks from 0.6 to 0 as it fades.
            FxRender.glow(event, glow, b.pos.method_1031(0.0, 0.3, 0.0), 0.6F * (1.0F - progress),
                FxRender.fade(FxRender.lighten(palette.at(0.0F), 0.5F), alpha));
        }
    }
}
