package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;

import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2828;
import net.minecraft.class_3965;

/**
 * Fakes a jump with position packets, places a block into the feet and then forces a setback.
 */
public class BurrowModule extends dev.dradanor.module.Module {

    /** Heights of a jump's first ticks. */
    private static final double[] JUMP = {0.41999998688698, 0.7531999805212, 1.00133597911214, 1.16610926093821};

    private final NumberSetting rubberband = add(new NumberSetting("Rubberband", "Height of the packet that forces the setback", 3.0, -5.0, 10.0, 0.1));
    private final BoolSetting enderChest = add(new BoolSetting("Ender Chest", "Use ender chests when out of obsidian", true));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Look down while placing", true));

    public BurrowModule() {
        super("Burrow", "Places a block inside your feet", Category.PROTECT);
    }

    @Override
    protected void onEnable() {
        if (nullCheck()) return;
        burrow();
        setEnabled(false);
    }

    private void burrow() {
        class_2338 feet = class_2338.method_49637(mc.field_1724.method_23317(), mc.field_1724.method_23318() + 0.2, mc.field_1724.method_23321());
        if (!mc.field_1724.method_24828() || !mc.field_1687.method_8320(feet).method_45474()) return;
        if (!mc.field_1687.method_8320(feet.method_10086(2)).method_45474()) return; // standing under something

        Predicate<class_1799> block = stack -> PlaceUtil.OBSIDIAN.test(stack)
                || enderChest.get() && stack.method_31574(class_1802.field_8466);
        int slot = InventoryUtil.findHotbar(block);
        if (slot < 0) return;

        double x = mc.field_1724.method_23317(), y = mc.field_1724.method_23318(), z = mc.field_1724.method_23321();
        for (double offset : JUMP) {
            mc.method_1562().method_52787(new class_2828.class_2829(x, y + offset, z, false, false));
        }

        // Click the top face of the block below, which places into the feet
        class_2338 under = feet.method_10074();
        class_243 hitVec = class_243.method_24953(under).method_1031(0, 0.5, 0);
        class_3965 result = new class_3965(hitVec, class_2350.field_11036, under, false);
        InventoryUtil.withSlot(slot, InventoryUtil.SwitchMode.SILENT, () -> {
            if (rotate.get()) {
                // 90 is straight down
                mc.method_1562().method_52787(new class_2828.class_2831(
                        mc.field_1724.method_36454(), 90f, false, false));
            }
            mc.field_1761.method_2896(mc.field_1724, class_1268.field_5808, result);
            mc.field_1724.method_6104(class_1268.field_5808);
        });

        // Force the server to set the player back
        mc.method_1562().method_52787(new class_2828.class_2829(x, y + rubberband.get(), z, false, false));
    }
}
