/*
 * Builds a list of text lines from the player's position, optionally adding the matching position
 * in the other dimension and the facing. It draws them as a stack of 10-pixel rows, optionally on
 * a glass box. lines() is rebuilt on every call, so width(), height() and draw() each read the
 * current position on their own. The first row uses the text colour and the rest use the muted
 * colour.
 */
package dev.dradanor.module.hud;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.setting.BoolSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_332;

/** Your coordinates, and optionally the matching coordinates in the other dimension. */
public class CoordinatesModule extends HudElement {
    private final BoolSetting otherDimension = add(new BoolSetting("Other Dimension", "The matching Nether or Overworld coordinates", true));
    private final BoolSetting facing = add(new BoolSetting("Facing", "Which way you're looking", true));
    private final BoolSetting background = add(new BoolSetting("Background", "A glass box behind it", false));

    public CoordinatesModule() {
        super("Coordinates", "Your coordinates and facing", 1, 99);
        // Unlike the other elements here, this one starts enabled.
        setEnabled(true);
    }

    private List<String> lines() {
        List<String> lines = new ArrayList<>();
        // With no player a single placeholder row is shown, so the element keeps a size and stays
        // visible in the editor.
        if (mc.field_1724 == null) {
            lines.add("XYZ 0.0 64.0 0.0");
            return lines;
        }

        double x = mc.field_1724.method_23317();
        double y = mc.field_1724.method_23318();
        double z = mc.field_1724.method_23321();

        lines.add(String.format(Locale.ROOT, "XYZ %.1f %.1f %.1f", x, y, z));

        if (otherDimension.get() && mc.field_1687 != null) {
            // Divides by 8 for field_25179 and multiplies by 8 for field_25180; for example X 800,
            // Z -160 gives "Nether 100 -20". Any other value of method_27983 adds no row.
            if (mc.field_1687.method_27983() == class_1937.field_25179) {
                lines.add(String.format(Locale.ROOT, "Nether %.0f %.0f", x / 8, z / 8));
            } else if (mc.field_1687.method_27983() == class_1937.field_25180) {
                lines.add(String.format(Locale.ROOT, "Overworld %.0f %.0f", x * 8, z * 8));
            }
        }

        if (facing.get()) {
            class_2350 direction = mc.field_1724.method_5735();
            // Only three directions are named here; every other value falls through to "+X".
            String axis = switch (direction) {
                case field_11035 -> "+Z";
                case field_11043 -> "-Z";
                case field_11039 -> "-X";
                default -> "+X";
            };
            // Capitalises just the first letter of method_15434, so "north" becomes "North".
            lines.add("Facing " + direction.method_15434().substring(0, 1).toUpperCase(Locale.ROOT)
                    + direction.method_15434().substring(1) + " (" + axis + ")");
        }

        return lines;
    }

    @Override
    public int width(boolean editing) {
        int widest = 0;
        for (String line : lines()) widest = Math.max(widest, mc.field_1772.method_1727(line));
        // The 12 is 6 pixels of padding on each side of the widest row.
        return widest + (background.get() ? 12 : 0);
    }

    @Override
    public int height(boolean editing) {
        return lines().size() * 10 + (background.get() ? 6 : 0);
    }

    @Override
    protected void draw(class_332 context, int left, int top, boolean editing) {
        if (background.get()) {
            Glass.draw(context, left, top, left + width(editing), top + height(editing), 4, backgroundColor(Theme.list()), false);
        }

        int pad = background.get() ? 6 : 0;
        List<String> lines = lines();
        for (int i = 0; i < lines.size(); i++) {
            // With the background, text starts 6 pixels in and 4 down, which leaves 2 pixels under
            // the last row within the extra 6 of height.
            context.method_25303(mc.field_1772, lines.get(i), left + pad, top + (background.get() ? 4 : 0) + i * 10,
                    i == 0 ? textColor() : mutedColor());
        }
    }
}
