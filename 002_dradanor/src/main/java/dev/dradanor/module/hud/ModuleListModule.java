/*
 * Draws a HUD list of the enabled modules, leaving out the misc, theme, element and
 * click-GUI-group categories, sorted widest label first. Both width and height are built from
 * shown(), so the box is the widest label plus 8 pixels by 12 pixels per row. In the editor an
 * empty list still keeps one row and shows a placeholder. draw rebuilds the list on every call,
 * stacks the rows from the anchored top or bottom edge, and aligns them to the anchored side.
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

import net.minecraft.client.gui.GuiGraphicsExtractor;

// The enabled-modules list with the client's glass look and the theme's colour
// modes, plus any extra info a module has to show after its name. Rows sort
// longest first and align to the side the element is anchored on.
public class ModuleListModule extends HudElement {

    /**
     * Row height in pixels; each glass box is drawn one pixel shorter, so rows keep a gap between
     * them.
     */
    private static final int LINE = 12;

    private final NumberSetting speed = (NumberSetting) add(new NumberSetting("Speed",
            "How fast the colours move", 2.0, 0.1, 10.0, 0.1))
            .visibleWhen(() -> Theme.listColors() != HudColors.STATIC);
    private final BoolSetting info = add(new BoolSetting("Info",
            "Show each module's extra info, like its target", true));
    private final BoolSetting boxes = add(new BoolSetting("Boxes",
            "A glass box behind each name", true));

    public ModuleListModule() {
        super("Module List", "The modules you have on", 99, 1);
        setEnabled(true);
    }

    // The modules to list, longest first
    private List<Module> shown() {
        // Sorting by the full label width, info included, keeps the widest label first, and
        // width() relies on that.
        return DradaNor.getModules().getModules().stream()
                .filter(m -> m.isEnabled()
                        && m.getCategory() != Category.MISC
                        && m.getCategory() != Category.THEME
                        && m.getCategory().getGroup() != Category.Group.CLICKGUI
                        && m.getCategory() != Category.ELEMENTS)
                .sorted(Comparator.<Module>comparingInt(m -> mc.font.width(label(m))).reversed())
                .toList();
    }

    /**
     * With info on and extra text present, this gives "Name extra", which matches the width draw
     * covers by drawing the name and then " " plus the extra.
     */
    private String label(Module m) {
        String extra = info.get() ? m.getInfo() : null;
        return extra == null ? m.getName() : m.getName() + " " + extra;
    }

    @Override
    public int width(boolean editing) {
        List<Module> modules = shown();
        // With nothing enabled the element shrinks to zero width, except in the editor, where it
        // is sized to the placeholder text.
        if (modules.isEmpty()) return editing ? mc.font.width("Module List") + 8 : 0;
        return mc.font.width(label(modules.getFirst())) + 8;
    }

    @Override
    public int height(boolean editing) {
        // Three modules give 36 pixels; an empty list gives 12 in the editor and 0 otherwise.
        return Math.max(editing ? 1 : 0, shown().size()) * LINE;
    }

    @Override
    protected void draw(GuiGraphicsExtractor context, int left, int top, boolean editing) {
        List<Module> modules = shown();
        int width = width(editing);

        if (modules.isEmpty()) {
            if (editing) context.text(mc.font, "Module List", left + 4, top + 2, mutedColor());
            return;
        }

        for (int i = 0; i < modules.size(); i++) {
            Module module = modules.get(i);
            String name = module.getName();
            String extra = info.get() ? module.getInfo() : null;
            int textWidth = mc.font.width(label(module));
            // When anchored at the bottom, row 0, the widest, sits in the last LINE of the box;
            // with a height of 36, i = 0 lands at top + 24.
            int y = onBottom() ? top + height(editing) - (i + 1) * LINE : top + i * LINE;
            // Right-anchored rows end 4 pixels inside the right edge; because width is the widest
            // label plus 8, the widest row starts at left + 4 either way.
            int x = onRight() ? left + width - textWidth - 4 : left + 4;

            if (boxes.get()) Glass.draw(context, x - 4, y, x + textWidth + 4, y + LINE - 1, 4,
                    backgroundColor(Theme.list()), false);

            // The tint depends on the row index, so the theme's colour mode can differ from one
            // row to the next.
            int tint = Theme.listColors().at(i, speed.getFloat(), Theme.listColor());
            context.text(mc.font, name, x, y + 2, tint);
            if (extra != null) context.text(mc.font, " " + extra, x + mc.font.width(name), y + 2, mutedColor());
        }
    }
}
