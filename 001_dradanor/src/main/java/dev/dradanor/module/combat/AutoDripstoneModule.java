package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.TargetUtil;

import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;

public class AutoDripstoneModule extends dev.dradanor.module.Module {
    private static final Predicate<class_1799> DRIPSTONE = stack -> stack.method_31574(class_1802.field_28042);

    private final NumberSetting targetRange = add(new NumberSetting("Target Range", "How far away targets can be", 6, 2, 10, 0.5));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check", "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));
    private final NumberSetting minFall = add(new NumberSetting("Min Fall", "Only trigger once the target has fallen this far", 3, 0, 20, 0.5));
    private final NumberSetting maxHeight = add(new NumberSetting("Max Height", "How far below the target to look for ground", 12, 2, 30, 1));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Send a rotation packet before placing", true));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to dripstone", InventoryUtil.SwitchMode.SILENT));

    private class_2338 lastPlaced;

    public AutoDripstoneModule() {
        super("Auto Dripstone", "Places pointed dripstone where falling targets will land", Category.ATTACK);
    }

    @Override
    public void onTick() {
        class_1657 target = TargetUtil.closestPlayer(targetRange.get().doubleValue(), teamCheck.get());
        if (target == null || target.method_24828() || target.method_6128()
                || target.field_6017 < minFall.get().doubleValue()) return;

        class_2338 landing = findLanding(target);
        if (landing == null || landing.equals(lastPlaced)) return;

        class_2338 ground = landing.method_10074();
        class_243 hitVec = class_243.method_24953(ground).method_1031(0, 0.5, 0);
        if (mc.field_1724.method_33571().method_1025(hitVec) > 30.25) return;
        if (!class_2246.field_28048.method_9564().method_26184(mc.field_1687, landing)) return;

        class_3965 hit = new class_3965(hitVec, class_2350.field_11036, ground, false);
        if (PlaceUtil.interact(hit, DRIPSTONE, switchMode.get(), rotate.get())) lastPlaced = landing;
    }

    private class_2338 findLanding(class_1657 target) {
        class_2338 pos = target.method_24515();
        for (int i = 0; i < maxHeight.getInt(); i++) {
            class_2338 below = pos.method_10074();
            if (!mc.field_1687.method_8320(below).method_45474()) {
                return mc.field_1687.method_8320(pos).method_45474() ? pos : null;
            }
            pos = below;
        }
        return null;
    }
}
