package dev.dradanor.module.combat;

import dev.dradanor.mixin.HandledScreenAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1802;
import net.minecraft.class_465;

public class HoverTotemModule extends dev.dradanor.module.Module {
    private final BoolSetting offhand = add(new BoolSetting("Offhand", "Move hovered totems into your offhand", true));
    private final BoolSetting hotbar = add(new BoolSetting("Hotbar", "Also keep a totem in a hotbar slot", false));
    private final NumberSetting hotbarSlot = (NumberSetting) add(new NumberSetting("Hotbar Slot", "Which hotbar slot, 1 to 9", 9, 1, 9, 1))
            .visibleWhen(hotbar::get);
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds to hover before it moves", 60, 0, 500, 10));

    private class_1735 hovered;
    private long hoveredSince;
    private long lastMove;

    public HoverTotemModule() {
        super("Hover Totem", "Move hovered totems into your offhand or chosen hotbar slot", Category.EQUIP);
    }

    @Override
    public void onFrame() {
        if (!(Mc.screen() instanceof class_465<?> screen)) {
            hovered = null;
            return;
        }

        class_1735 under = ((HandledScreenAccessor) screen).dradanor$getHoveredSlot();
        long now = System.currentTimeMillis();
        if (under != hovered) {
            hovered = under;
            hoveredSince = now;
        }
        if (under == null || !under.method_7681() || !under.method_7677().method_31574(class_1802.field_8288)) return;
        // Only do this on empty cursor.
        if (!screen.method_17577().method_34255().method_7960()) return;
        if (now - hoveredSince < delay.getInt()) return;
        if (now - lastMove < Math.max(50, delay.getInt())) return;

        class_1661 inventory = mc.field_1724.method_31548();
        int target = -1;
        if (offhand.get() && !mc.field_1724.method_6079().method_31574(class_1802.field_8288)) {
            target = 40;
        } else if (hotbar.get()) {
            int slot = hotbarSlot.getInt() - 1;
            boolean already = under.field_7871 == inventory && under.method_34266() == slot;
            if (!already && !inventory.method_5438(slot).method_31574(class_1802.field_8288)) target = slot;
        }
        if (target < 0) return;
        if (target == 40 && under.field_7871 == inventory && under.method_34266() == 40) return;

        mc.field_1761.method_2906(screen.method_17577().field_7763, under.field_7874, target,
                class_1713.field_7791, mc.field_1724);
        lastMove = now;
    }
}
