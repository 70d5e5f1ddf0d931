/*
 * Draws a fixed-size glass strip with one 20-pixel cell per entry of SLOTS. Each cell shows the
 * stack mc.field_1724 holds in that slot, with its durability percentage underneath. An optional
 * last cell shows a totem icon and the totem count. width() and draw() both derive from CELL and
 * the totems setting, so the strip resizes as soon as that setting changes. durabilityColor picks
 * each percentage's colour from the three colour settings or from the theme.
 */
package dev.dradanor.module.hud;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.Theme;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.util.InventoryUtil;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;

/**
 * Worn armour with its durability as a percentage, plus the totem count.
 */
public class ArmorModule extends HudElement {
    /**
     * The order here is the left-to-right order of the cells on screen.
     */
    private static final class_1304[] SLOTS = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };
    private static final int CELL = 20;

    private final BoolSetting percent = add(new BoolSetting("Percent", "Show durability as a percentage", true));
    private final BoolSetting totems = add(new BoolSetting("Totems", "Show how many totems you have", true));

    private final ColorSetting goodColor = (ColorSetting) add(new ColorSetting("Good Color", "Durability above 60%", 0xFF80FF90))
            .visibleWhen(this::usesCustomColors);
    private final ColorSetting okayColor = (ColorSetting) add(new ColorSetting("Okay Color", "Durability above 30%", 0xFFFFD060))
            .visibleWhen(this::usesCustomColors);
    private final ColorSetting lowColor = (ColorSetting) add(new ColorSetting("Low Color", "Low durability, and no totems left", 0xFFFF6060))
            .visibleWhen(this::usesCustomColors);

    public ArmorModule() {
        super("Armor", "Your armour durability and totem count", 50, 76);
    }

    @Override
    public int width(boolean editing) {
        // With totems shown this is 4 * 20 + 20 + 6 = 106 pixels, otherwise 86; the extra 6 leaves
        // 4 pixels of left margin and 2 on the right.
        return SLOTS.length * CELL + (totems.get() ? CELL : 0) + 6;
    }

    @Override
    public int height(boolean editing) {
        return 30;
    }

    @Override
    protected void draw(class_332 context, int left, int top, boolean editing) {
        Glass.draw(context, left, top, left + width(editing), top + height(editing), 5, backgroundColor(Theme.list()), false);

        int x = left + 4;
        for (class_1304 slot : SLOTS) {
            // With no player every slot reads as class_1799.field_8037, which the method_7960
            // check below skips, so the cells stay empty.
            class_1799 stack = mc.field_1724 == null ? class_1799.field_8037 : mc.field_1724.method_6118(slot);
            if (!stack.method_7960()) {
                context.method_51427(stack, x + 1, top + 3);
                context.method_51431(mc.field_1772, stack, x + 1, top + 3);

                if (percent.get() && stack.method_7963()) {
                    // Example: a method_7936 of 100 and a method_7919 of 25 leave 75, so pct is 75
                    // and durabilityColor picks the good colour.
                    int remaining = stack.method_7936() - stack.method_7919();
                    int pct = Math.round(remaining * 100f / stack.method_7936());
                    String text = pct + "%";
                    context.method_51448().pushMatrix();
                    // At a scale of 0.7 the text is 0.7 of its width wide, so shifting left by
                    // 0.35 of the width centres it on x + 9, the middle of the icon drawn at x +
                    // 1.
                    context.method_51448().translate(x + 9 - mc.field_1772.method_1727(text) * 0.35f, top + 21);
                    context.method_51448().scale(0.7f, 0.7f);
                    context.method_25303(mc.field_1772, text, 0, 0, durabilityColor(pct));
                    context.method_51448().popMatrix();
                }
            }

            x += CELL;
        }

        if (totems.get()) {
            // Without a player the inventory is not counted and the count shows 0.
            int count = mc.field_1724 == null ? 0 : InventoryUtil.count(stack -> stack.method_31574(class_1802.field_8288));
            context.method_51427(new class_1799(class_1802.field_8288), x + 1, top + 3);

            String text = Integer.toString(count);
            // The count is centred under the icon like the percentages but drawn at full size; a
            // count of 0 uses the low colour or the theme warning.
            context.method_25303(mc.field_1772, text, x + 9 - mc.field_1772.method_1727(text) / 2, top + 20,
                    count == 0 ? (usesCustomColors() ? lowColor.get() : Theme.warning()) : textColor());
        }
    }

    /**
     * The thresholds are strict: 61 and up is good, 31 to 60 is okay, and 30 and below is low, so
     * exactly 60 shows okay.
     */
    private int durabilityColor(int percent) {
        if (percent > 60) return usesCustomColors() ? goodColor.get() : Theme.good();
        if (percent > 30) return usesCustomColors() ? okayColor.get() : Theme.okay();
        return usesCustomColors() ? lowColor.get() : Theme.warning();
    }
}
