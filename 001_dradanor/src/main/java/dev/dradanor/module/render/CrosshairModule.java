/*
 * Draws the HUD crosshair each frame, plus a fading hit marker and a weapon charge bar, all driven
 * by the module's settings. onPostAttack stamps the time of the last attack, which render compares
 * with the clock to fade the marker over 350 ms. render sets up a matrix centred on the screen in
 * physical pixels, then calls shape once for an optional dark outline and once for the coloured
 * fill. shape picks the style and hands off to the scanline helpers disc and heart.
 */
package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_332;

/**
 * The crosshair drawn over the in-game HUD, with styles and hit markers.
 */
public class CrosshairModule extends Module {
    public enum Style { CROSS, DOT, CIRCLE, HEART }

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style", "Shape of the crosshair", Style.CROSS));
    private final ColorSetting color = add(new ColorSetting("Color", "Colour of the crosshair", 0xFFFF77C8));
    private final NumberSetting size = add(new NumberSetting("Size", "How big it is, in screen pixels", 9, 2, 30, 1));
    /**
     * Listed in the settings only while the cross style is selected.
     */
    private final NumberSetting gap = (NumberSetting) add(new NumberSetting("Gap", "Space in the middle of the cross, in pixels", 3, 0, 15, 1))
        .visibleWhen(() -> style.is(Style.CROSS));
    private final NumberSetting thickness = add(new NumberSetting("Thickness", "Line thickness, in pixels", 2, 1, 6, 1));
    private final BoolSetting outline = add(new BoolSetting("Outline", "A dark edge so it shows on bright backgrounds", true));
    private final BoolSetting hitMarker = add(new BoolSetting("Hit Marker", "Flash a little X when you hit something", true));
    private final BoolSetting charge = add(new BoolSetting("Charge Bar", "A small bar under it while your weapon recharges", true));

    private static final long HIT_MARKER_MILLIS = 350L;
    /**
     * Zero until the first attack, so the marker stays hidden until then.
     */
    private long lastHit;

    public CrosshairModule() {
        super("Crosshair", "A custom crosshair with hit markers", Category.COSMETIC);
    }

    @Override
    public void onPostAttack(class_1297 target) {
        lastHit = System.currentTimeMillis();
    }

    public void render(class_332 context) {
        if (!mc.field_1690.method_31044().method_31034()) return;
        // Spectators only get the crosshair while looking at an entity.
        if (mc.field_1724.method_7325()
            && (mc.field_1765 == null || mc.field_1765.method_17783() != class_239.class_240.field_1331)) return;
        // Drawn in un-scaled pixels at the screen centre.
        float scale = mc.method_22683().method_4495();
        context.method_51448().pushMatrix();
        context.method_51448().translate(context.method_51421() / 2f, context.method_51443() / 2f);
        // Dividing by the window scale factor makes one unit one physical pixel; at scale 3, Size
        // 9 spans 9 pixels instead of 27.
        context.method_51448().scale(1f / scale, 1f / scale);

        int s = size.getInt();
        int t = thickness.getInt();
        // Forces full alpha whatever alpha the colour setting holds.
        int tint = color.get() | 0xFF000000;

        // The outline is the same shape grown by one pixel on every side, drawn first so the fill
        // covers its middle.
        if (outline.get()) shape(context, s, t, 0xB0000000, 1);
        shape(context, s, t, tint, 0);

        long sinceHit = System.currentTimeMillis() - lastHit;
        if (hitMarker.get() && sinceHit < HIT_MARKER_MILLIS) {
            // Alpha falls linearly from 255; for example, 175 ms after a hit it is 127.
            int alpha = (int) (255 * (1f - sinceHit / (float) HIT_MARKER_MILLIS));
            int marker = (alpha << 24) | 0xFFFFFF;
            // Ticks start just outside the crosshair; with Size 9, from is 7 and to is 11, giving
            // five squares per diagonal, each t pixels wide and centred on (dx, dy).
            int from = s / 2 + 3;
            int to = from + Math.max(4, s / 2);
            // Four ticks, one per diagonal.
            for (int d = from; d <= to; d++) {
                for (int corner = 0; corner < 4; corner++) {
                    int dx = corner % 2 == 0 ? d : -d;
                    int dy = corner < 2 ? d : -d;
                    context.method_25294(dx - t / 2, dy - t / 2, dx - t / 2 + t, dy - t / 2 + t, marker);
                }
            }
        }

        float progress = mc.field_1724.method_7261(0f);
        // A progress below 1 means still recharging. The bar is at least 16 wide and sits s/2 + 6
        // below the centre, and width × progress of it is filled; for example, width 18 at 0.5
        // fills 9.
        if (charge.get() && progress < 1f) {
            int width = Math.max(16, s * 2);
            int top = s / 2 + 6;
            context.method_25294(-width / 2, top, width / 2, top + 2, 0x80000000);
            context.method_25294(-width / 2, top, -width / 2 + Math.round(width * progress), top + 2, tint);
        }
        context.method_51448().popMatrix();
    }

    private void shape(class_332 context, int s, int t, int color, int grow) {
        switch (style.get()) {
            case CROSS -> {
                int g = gap.getInt();
                int half = t / 2;
                int arm = s / 2;
                // The four arms of thickness t run from the gap out to s/2, and grow widens each
                // rectangle by grow on all four sides.
                context.method_25294(-arm - grow, -half - grow, -g + grow, -half + t + grow, color);
                context.method_25294(g - grow, -half - grow, arm + grow, -half + t + grow, color);
                context.method_25294(-half - grow, -arm - grow, -half + t + grow, -g + grow, color);
                context.method_25294(-half - grow, g - grow, -half + t + grow, arm + grow, color);
            }
            case DOT -> disc(context, Math.max(1, s / 3) + grow, 0, color);
            // The ring keeps outer radius s/2 while its hole shrinks by t plus grow, clamped at no
            // hole, so the outline extends on both edges.
            case CIRCLE -> disc(context, s / 2 + grow, Math.max(0, s / 2 - t - grow), color);
            case HEART -> heart(context, s + grow * 2, color);
        }
    }

    /** Scanline-filled disc, with an optional hole in the middle. */
    private static void disc(class_332 context, int radius, int hole, int color) {
        for (int y = -radius; y <= radius; y++) {
            // Half-width of row y. The added 0.25 widens the top and bottom rows; for example,
            // radius 3, row 3 gives 1, a three-pixel span instead of one.
            int outer = (int) Math.round(Math.sqrt(radius * radius - y * y + 0.25));
            if (hole <= 0 || Math.abs(y) >= hole) {
                context.method_25294(-outer, y, outer + 1, y + 1, color);
                continue;
            }
            // Rows crossing the hole are drawn as two spans, leaving pixels -inner to inner empty.
            int inner = (int) Math.round(Math.sqrt(hole * hole - y * y));
            context.method_25294(-outer, y, -inner, y + 1, color);
            context.method_25294(inner + 1, y, outer + 1, y + 1, color);
        }
    }

    /** Heart from the implicit equation (x^2 + y^2 - 1)^3 = x^2 y^3. */
    private static void heart(class_332 context, int size, int color) {
        double half = size / 2.0;
        for (int py = -size / 2; py <= size / 2; py++) {
            int start = Integer.MIN_VALUE;
            // Scans one column past the edge, so a run still open at the last column is closed
            // once a later column tests outside.
            for (int px = -size / 2; px <= size / 2 + 1; px++) {
                // Pixels map to curve space where the half-size reaches 1.25, with y flipped
                // because screen y grows downward, then offset by 0.25.
                double x = px / half * 1.25;
                double y = -py / half * 1.25 + 0.25;
                double a = x * x + y * y - 1;
                boolean inside = a * a * a - x * x * y * y * y <= 0;
                // Each run of inside pixels is drawn as one rectangle rather than pixel by pixel.
                if (inside && start == Integer.MIN_VALUE) start = px;
                if (!inside && start != Integer.MIN_VALUE) {
                    context.method_25294(start, py, px, py + 1, color);
                    start = Integer.MIN_VALUE;
                }
            }
        }
    }
}
