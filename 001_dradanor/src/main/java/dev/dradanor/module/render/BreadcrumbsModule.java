package dev.dradanor.module.render;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.RenderUtil;

import java.util.ArrayDeque;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5321;

/**
 * Leaves a line trailing behind you showing where you have been.
 *
 * Positions are recorded in world space, so the trail stays put as you walk away
 * from it rather than dragging along with you. Points are only added once you have
 * moved far enough since the last one, which stops standing still from piling up
 * identical points.
 */
public class BreadcrumbsModule extends dev.dradanor.module.Module {

    private final ColorSetting color =
            add(new ColorSetting("Color", "Trail colour", 0xFFFF77C8));
    /**
     * The deque keeps up to Max Sections + 1 points, since n points draw n - 1 segments. With 1000
     * sections, 1001 points are kept.
     */
    private final NumberSetting maxSections =
            add(new NumberSetting("Max Sections", "Longest trail, in sections", 1000, 1, 5000, 10));
    private final NumberSetting sectionLength =
            add(new NumberSetting("Section Length", "Blocks moved before a new point is added", 0.5, 0.1, 2.0, 0.05));

    /** World-space points, oldest first. */
    private final ArrayDeque<class_243> points = new ArrayDeque<>();

    /** The dimension the points belong to; points do not survive changing it. */
    private class_5321<class_1937> dimension;

    public BreadcrumbsModule() {
        super("Breadcrumbs", "Shows a trail of where you've walked", Category.COSMETIC);
    }

    @Override
    protected void onDisable() {
        points.clear();
        dimension = null;
    }

    @Override
    public void onTick() {
        // Compared by reference. On the first tick dimension is null, so the trail is cleared and
        // the key recorded.
        if (mc.field_1687.method_27983() != dimension) {
            points.clear();
            dimension = mc.field_1687.method_27983();
        }

        class_243 pos = mc.field_1724.method_73189();
        class_243 last = points.peekLast();

        // No point in recording every tick you stand still - it just fills the trail
        // with overlapping points.
        double length = sectionLength.get();
        // Tested per axis. A point is added once any single axis has moved Section Length. With
        // length 0.5, a diagonal step of 0.4 on X and Z adds nothing, although it covers about
        // 0.57.
        if (last != null
                && Math.abs(pos.field_1352 - last.field_1352) < length
                && Math.abs(pos.field_1351 - last.field_1351) < length
                && Math.abs(pos.field_1350 - last.field_1350) < length) {
            return;
        }

        // The oldest points are trimmed after adding, so a lowered Max Sections takes effect on
        // the next recorded point.
        points.addLast(pos);
        while (points.size() > maxSections.getInt() + 1) points.pollFirst();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // Consecutive points are joined, so a single point draws nothing.
        class_243 prev = null;
        for (class_243 point : points) {
            if (prev != null) {
                RenderUtil.drawLine(event, prev, point, color.get(), 2f);
            }
            prev = point;
        }
    }
}
