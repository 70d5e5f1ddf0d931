/*
 * Draws the client overlay each frame: a watermark coloured letter by letter, a list of enabled
 * modules at the top right, and coordinates at the bottom left. Every colour comes from colorAt,
 * which varies by index and Speed in the pastel and rainbow modes or returns one fixed colour in
 * the static mode. The list uses each row's index for both the text and the accent bar. Nothing is
 * drawn while either of the two checks at the top of the render method holds.
 */
package dev.dradanor.module.client;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ColorUtil;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;

public class HudModule extends Module {

    public enum ColorMode { PASTEL, RAINBOW, STATIC }

    private final BoolSetting watermark = add(
            new BoolSetting("Watermark", "Client name in the top left", true)
    );

    private final BoolSetting arrayList = add(
            new BoolSetting("Array List", "Enabled modules in the top right", true)
    );

    private final BoolSetting coords = add(
            new BoolSetting("Coords", "Coordinates in the bottom left", true)
    );

    private final EnumSetting<ColorMode> colorMode = add(
            new EnumSetting<>("Color Mode", "How HUD text is coloured", ColorMode.PASTEL)
    );

    private final ColorSetting color = (ColorSetting) add(
            new ColorSetting("Color", "Static HUD colour", 0xFFFF77C8)
    ).visibleWhen(() -> colorMode.is(ColorMode.STATIC));

    private final NumberSetting speed = (NumberSetting) add(
            new NumberSetting("Speed", "Colour animation speed", 2.0, 0.1, 10.0, 0.1)
    ).visibleWhen(() -> !colorMode.is(ColorMode.STATIC));

    public HudModule() {
        super("HUD", "On-screen overlay", Category.MISC);
        // Enabled at construction, so the overlay shows without being turned on.
        setEnabled(true);
    }

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        if (mc.field_1690.field_1842 || mc.method_53526().method_53536()) return;

        class_327 font = mc.field_1772;

        if (watermark.get()) {
            String text = "dradanor v1.0.0";
            int x = 4, y = 4;
            // Each character is drawn on its own so its colour index follows its position, giving
            // the gradient.
            for (int i = 0; i < text.length(); i++) {
                String ch = String.valueOf(text.charAt(i));
                context.method_25303(font, ch, x, y, colorAt(i));
                x += font.method_1727(ch);
            }
        }

        if (arrayList.get()) {
            // MISC modules, this one included, are left out. Sorting by full label width, info
            // included, puts the longest label at the top.
            List<Module> list = DradaNor.getModules().getModules().stream()
                    .filter(m -> m.isEnabled() && m.getCategory() != Category.MISC)
                    .sorted(Comparator.comparingInt((Module m) -> font.method_1727(label(m))).reversed())
                    .toList();

            int screenWidth = context.method_51421();
            int y = 4;
            for (int i = 0; i < list.size(); i++) {
                Module module = list.get(i);
                String name = module.getName();
                String info = module.getInfo();
                int w = font.method_1727(label(module));
                // Right-aligned with a 4-pixel margin, measured on the label with its info.
                int x = screenWidth - w - 4;

                // Background + accent bar on the right edge.
                context.method_25294(x - 2, y - 1, screenWidth - 2, y + font.field_2000, 0x70000000);
                context.method_25294(screenWidth - 2, y - 1, screenWidth - 1, y + font.field_2000, colorAt(i));

                context.method_25303(font, name, x, y, colorAt(i));
                if (info != null) {
                    // The info follows the name in grey, one space after it.
                    context.method_25303(font, " " + info, x + font.method_1727(name), y, 0xFFAAAAAA);
                }
                y += font.field_2000 + 1;
            }
        }

        if (coords.get()) {
            String text = String.format("XYZ %.1f %.1f %.1f",
                    mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321());
            int y = context.method_51443() - font.field_2000 - 4;
            if (mc.field_1755 != null) y -= 12; // leave room while a screen is open
            context.method_25303(font, text, 4, y, 0xFFFFFFFF);
        }
    }

    private static String label(Module module) {
        String info = module.getInfo();
        // Name plus info, used both for sorting and for width; the bare name when the info is
        // null.
        return info == null ? module.getName() : module.getName() + " " + info;
    }

    public int colorAt(int index) {
        return switch (colorMode.get()) {
            case PASTEL -> ColorUtil.pastel(index, speed.getFloat());
            case RAINBOW -> ColorUtil.rainbow(index, speed.getFloat());
            // Keeps only the colour channels and forces full opacity, whatever alpha the setting
            // holds.
            case STATIC -> (color.get() & 0xFFFFFF) | 0xFF000000;
        };
    }
}
