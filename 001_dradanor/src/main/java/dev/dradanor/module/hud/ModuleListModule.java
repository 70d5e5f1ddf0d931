/*
 * Shows each enabled module as one text line, leaving out the MISC, THEME and ELEMENTS categories,
 * with its extra info if Info is on and a glass box behind it if Boxes is on. shown() builds the
 * list sorted widest first. width() takes the first row's width, height() counts the rows, and
 * draw() stacks the rows from the top or the bottom and aligns them left or right. width, height
 * and draw each call shown() again, so the list is filtered and re-sorted on every call.
 */
package dev.dradanor.module.hud;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_332;

/// The active module list, one line per module. Where it sits and how it grows is the frame's to choose.
public class ModuleListModule extends HudElement {
    /**
     * Row height in pixels; boxes end at LINE - 1, which leaves a one-pixel gap between rows.
     */
    private static final int LINE = 12;

    /**
     * Hidden when the list colours are STATIC; otherwise it is passed, with the row index, to the
     * colour mode in draw.
     */
    private final NumberSetting speed = (NumberSetting) add(new NumberSetting("Speed", "How fast the colours move", 2.0, 0.1, 10.0, 0.1)).visibleWhen(() -> Theme.listColors() != HudColors.STATIC);
    private final BoolSetting info = add(new BoolSetting("Info", "Show each module's extra info, like its target", true));
    private final BoolSetting boxes = add(new BoolSetting("Boxes", "A glass box behind each name", true));

    public ModuleListModule() {
        super("Module List", "The modules you have on", 99, 1);
        setEnabled(true);
    }

    private List<Module> shown() {
        // Widest first, so the rows stack into a clean shape instead of a staircase.
        return DradaNor.getModules().getModules().stream()
                .filter(module -> module.isEnabled() && module.getCategory() != Category.MISC
                        && module.getCategory() != Category.THEME && module.getCategory() != Category.ELEMENTS)
                .sorted(Comparator.comparingInt((Module module) -> mc.field_1772.method_1727(label(module))).reversed())
                .toList();
    }

    /**
     * Sorting, width and row layout all measure this same string, so a row's box and alignment
     * match what is drawn.
     */
    private String label(Module module) {
        String extra = info.get() ? module.getInfo() : null;
        return extra == null ? module.getName() : module.getName() + " " + extra;
    }

    @Override
    public int width(boolean editing) {
        List<Module> modules = shown();
        if (modules.isEmpty()) {
            // With no rows, the editor measures the "Module List" placeholder plus 4 px padding on
            // each side; outside the editor the element takes no width.
            return editing ? mc.field_1772.method_1727("Module List") + 8 : 0;
        }
        // The widest-first sort puts the widest label first, so its width plus 8 px padding bounds
        // every row.
        return mc.field_1772.method_1727(label(modules.getFirst())) + 8;
    }

    @Override
    public int height(boolean editing) {
        // The editor keeps at least one row for the placeholder: 3 modules give 36, and none
        // outside the editor gives 0.
        return Math.max(editing ? 1 : 0, shown().size()) * LINE;
    }

    @Override
    protected void draw(class_332 context, int left, int top, boolean editing) {
        List<Module> modules = shown();
        int width = width(editing);
        if (modules.isEmpty()) {
            if (editing) {
                context.method_25303(mc.field_1772, "Module List", left + 4, top + 2, mutedColor());
            }
            return;
        }
        for (int i = 0; i < modules.size(); i++) {
            Module module = modules.get(i);
            String name = module.getName();
            String extra = info.get() ? module.getInfo() : null;
            int textWidth = mc.field_1772.method_1727(label(module));
            // On the bottom, row 0 sits lowest and later rows stack upward: top 100 with 3 rows
            // gives height 36, so row 0 is at y 124.
            int y = onBottom() ? top + height(editing) - (i + 1) * LINE : top + i * LINE;
            // Right-aligned rows end 4 px from the right edge, so the widest row lands at left + 4
            // either way.
            int x = onRight() ? left + width - textWidth - 4 : left + 4;
            if (boxes.get()) {
                Glass.draw(context, x - 4, y, x + textWidth + 4, y + LINE - 1, 4, backgroundColor(Theme.list()), false);
            }
            // The tint depends on the row index, so the colours can vary down the list.
            int tint = Theme.listColors().at(i, speed.getFloat(), Theme.listColor());
            context.method_25303(mc.field_1772, name, x, y + 2, tint);
            if (extra != null) {
                // The extra text starts where the name ends and includes the leading space, so
                // name and extra together are exactly as wide as label().
                context.method_25303(mc.field_1772, " " + extra, x + mc.field_1772.method_1727(name), y + 2, mutedColor());
            }
        }
    }
}
