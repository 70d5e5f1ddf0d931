package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.FxRender;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * A ribbon of light that hangs in the air along the path a player's feet have taken.
 *
 * Whenever a player has moved more than {@value #MIN_STEP} blocks, a point is dropped. Each point
 * lasts for the set length, fading as it ages, then is forgotten.
 *
 * A jump of more than four blocks between frames is treated as a teleport and drops the whole
 * trail rather than being drawn as a streak across the map.
 */
public class RibbonTrailModule extends PlayerFxModule {
    private static final double MIN_STEP = 0.05;

    private final NumberSetting length = add(new NumberSetting("Length",
            "Seconds the ribbon lasts", 0.8, 0.1, 4.0, 0.05));
    private final NumberSetting bottom = add(new NumberSetting("Bottom",
            "Where the ribbon starts, up from the feet", 0.15, 0.0, 1.8, 0.05));
    private final NumberSetting top = add(new NumberSetting("Top",
            "Where the ribbon ends, up from the feet", 1.1, 0.05, 2.0, 0.05));
    private final NumberSetting opacity = add(new NumberSetting("Opacity",
            "How strong the ribbon is", 0.6, 0.05, 1.0, 0.05));
    private final BoolSetting glow = add(new BoolSetting("Glow",
            "Add the ribbon as light, so it shines", true));

    private final Palette palette = palette(0xFFFF77C8, 0xFF8AB8FF);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    private record Point(class_243 pos, long time) {}
    private final Map<Integer, ArrayDeque<Point>> trails = new HashMap<>();

    public RibbonTrailModule() {
        super("Ribbon Trail", "A ribbon of light streams behind you");
    }

    @Override
    protected void onDisable() {
        trails.clear();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // Lifetime is in nanoseconds: 0.8 s is 800,000,000.
        long now = System.nanoTime(), life = (long) (length.get() * 1_000_000_000);
        float tickDelta = tickDelta();

        Set<Integer> present = new HashSet<>();
        for (class_1657 player : wearers(true)) {
            // Trails are keyed by entity id.
            present.add(player.method_5628());
            ArrayDeque<Point> trail = trails.computeIfAbsent(player.method_5628(), id -> new ArrayDeque<>());
            class_243 pos = player.method_30950(tickDelta); // feet, interpolated
            Point last = trail.peekLast();
            // A jump far beyond movement is a teleport — drop the trail rather than streak across.
            if (last != null && last.pos.method_1025(pos) > 16) trail.clear();
            // The step test is also squared, against 0.05² = 0.0025. After a teleport, the old
            // last point is far away, so the new position is always added.
            if (last == null || last.pos.method_1025(pos) > MIN_STEP * MIN_STEP) trail.addLast(new Point(pos, now));
        }
        // Forgets trails of players that were not returned this frame.
        trails.keySet().retainAll(present);

        class_243 cam = event.camera().field_63078;
        class_4587.class_4665 pose = event.matrices().method_23760();
        class_4588 consumer = FxRender.quads(event, glow.get(), false);
        // The top is kept at least 0.02 above the bottom, so the ribbon never turns inside out.
        float y1 = bottom.getFloat(), y2 = Math.max(y1 + 0.02f, top.getFloat());

        for (var trail : trails.values()) {
            while (!trail.isEmpty() && now - trail.peekFirst().time > life) trail.pollFirst();
            Point prev = null;
            float prevAge = 0;
            for (Point point : trail) {
                // Age runs from 0 for the newest point to about 1 at expiry, and alpha falls to
                // match.
                float age = (float) (now - point.time) / life;
                if (prev != null) {
                    int c1 = FxRender.fade(palette.at(prevAge), opacity.getFloat() * (1 - prevAge));
                    int c2 = FxRender.fade(palette.at(age), opacity.getFloat() * (1 - age));
                    float ax = (float) (prev.pos.field_1352 - cam.field_1352);
                    float ay = (float) (prev.pos.field_1351 - cam.field_1351);
                    float az = (float) (prev.pos.field_1350 - cam.field_1350);
                    float bx = (float) (point.pos.field_1352 - cam.field_1352);
                    float by = (float) (point.pos.field_1351 - cam.field_1351);
                    float bz = (float) (point.pos.field_1350 - cam.field_1350);
                    FxRender.quad(consumer, pose,
                            ax, ay + y1, az, FxRender.fade(c1, 0.25f),
                            bx, by + y1, bz, FxRender.fade(c2, 0.25f),
                            bx, by + y2, bz, c2,
                            ax, ay + y2, az, c1);
                }
                prev = point;
                prevAge = age;
            }
        }
    }
}
