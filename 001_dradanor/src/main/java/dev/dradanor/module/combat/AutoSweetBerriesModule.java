package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.TargetUtil;
import dev.dradanor.util.Timer;

import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;

/** Places a sweet berry bush at the closest target's feet. */
public class AutoSweetBerriesModule extends dev.dradanor.module.Module {

    private static final Predicate<class_1799> BERRIES = stack -> stack.method_31574(class_1802.field_16998);

    private final NumberSetting targetRange = add(new NumberSetting("Target Range", "How far away targets can be", 5.0, 2.0, 8.0, 0.5));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between placements", 200, 0, 1000, 10));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Send a rotation packet before placing", true));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to sweet berries", InventoryUtil.SwitchMode.SILENT));

    private final Timer timer = new Timer();

    public AutoSweetBerriesModule() {
        super("Auto Sweet Berries", "Plants sweet berry bushes on your target", Category.AUTO);
    }

    @Override
    public void onTick() {
        if (!timer.passed((double) delay.get())) return;

        class_1657 target = TargetUtil.closestPlayer(targetRange.get());
        if (target == null) return;

        class_2338 feet = target.method_24515();
        if (!mc.field_1687.method_8320(feet).method_45474() || mc.field_1687.method_8320(feet).method_27852(class_2246.field_16999)) {
            return;
        }
        if (!class_2246.field_16999.method_9564().method_26184(mc.field_1687, feet)) return;

        class_2338 ground = feet.method_10074();
        class_243 hitVec = class_243.method_24953(ground).method_1031(0, 0.5, 0);
        if (mc.field_1724.method_33571().method_1025(hitVec) > 5.5 * 5.5) return;

        if (PlaceUtil.interact(new class_3965(hitVec, class_2350.field_11036, ground, false), BERRIES, switchMode.get(), rotate.get())) {
            timer.reset();
        }
    }
}
