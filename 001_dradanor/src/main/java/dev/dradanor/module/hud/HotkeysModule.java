/*
 * Lists each module that has at least one key above 0, with its key names joined by commas, under
 * a "Hotkeys" title row. Enabled modules get the text colour and an accent-tinted key pill, while
 * disabled ones get muted colours and a faint white pill. lines() is rebuilt in width(), height()
 * and draw(), so binding or unbinding a key changes the size at once.
 */
package dev.dradanor.module.hud;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.setting.BoolSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_332;
import net.minecraft.class_3675;

/**
 * Every module you have bound to a key and the key it's bound to.
 */
public class HotkeysModule extends HudElement {
    private final BoolSetting background = add(new BoolSetting("Background", "A glass box behind it", true));

    public HotkeysModule() {
        super("Hotkeys", "The modules you have bound to a key, and their keys", 1, 60);
    }

    /**
     * One row holds the module name, its comma-joined key labels, and whether the module is
     * enabled.
     */
    private record Line(String name, String key, boolean on) {
    }

    private List<Line> lines(boolean editing) {
        List<Line> out = new ArrayList<>();
        for (dev.dradanor.module.Module module : DradaNor.getModules().getModules()) {
            StringBuilder labels = new StringBuilder();
            for (int key : module.getKeys()) {
                // Keys of 0 or below count as unbound and are left out; a module with none is
                // dropped by the check below.
                if (key <= 0) continue;
                if (!labels.isEmpty()) labels.append(", ");
                // Each key code is turned into its display name and uppercased.
                labels.append(class_3675.class_307.field_1668.method_1447(key)
                        .method_27445().getString().toUpperCase(Locale.ROOT));
            }
            if (labels.isEmpty()) continue;
            out.add(new Line(module.getName(), labels.toString(), module.isEnabled()));
        }

        // In the editor an empty list gets one placeholder row with no key, so the box has
        // something to place.
        if (out.isEmpty() && editing) out.add(new Line("No keys bound", "", false));
        return out;
    }

    @Override
    public int width(boolean editing) {
        // Starting from the title width keeps the box at least as wide as "Hotkeys".
        int nameW = mc.field_1772.method_1727("Hotkeys");
        int keyW = 0;
        for (Line l : lines(editing)) {
            nameW = Math.max(nameW, mc.field_1772.method_1727(l.name));
            keyW = Math.max(keyW, mc.field_1772.method_1727(l.key));
        }
        // The 14 covers the gap between name and key plus the 3-pixel pill margins; the 12 is 6
        // pixels of padding on each side.
        return nameW + (keyW > 0 ? keyW + 14 : 0) + (background.get() ? 12 : 0);
    }

    @Override
    public int height(boolean editing) {
        // One extra row is counted for the title, at 11 pixels per row.
        return (lines(editing).size() + 1) * 11 + (background.get() ? 8 : 0);
    }

    @Override
    protected void draw(class_332 context, int left, int top, boolean editing) {
        List<Line> lines = lines(editing);
        int w = width(editing);

        if (background.get()) {
            Glass.draw(context, left, top, left + w, top + height(editing), 4, backgroundColor(Theme.list()), false);
        }

        int pad = background.get() ? 6 : 0;
        int y = top + (background.get() ? 4 : 0);

        context.method_25303(mc.field_1772, "Hotkeys", left + pad, y, accentColor());
        y += 11;

        for (Line l : lines) {
            context.method_25303(mc.field_1772, l.name, left + pad, y + 1, l.on ? textColor() : mutedColor());

            // The editor placeholder has an empty key and so gets no pill.
            if (!l.key.isEmpty()) {
                int kw = mc.field_1772.method_1727(l.key);
                int kx = left + w - pad - kw;
                // The pill keeps the accent's RGB and forces its alpha to 0x50, so 0xFFFF77C8
                // becomes 0x50FF77C8.
                Glass.rounded(context, kx - 3, y - 1, kx + kw + 3, y + 10, 2,
                        l.on ? (accentColor() & 0x00FFFFFF) | 0x50000000 : 0x30FFFFFF);
                context.method_25303(mc.field_1772, l.key, kx, y + 1, l.on ? textColor() : mutedColor());
            }
            y += 11;
        }
    }
}
