package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.TargetUtil;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1802;

/** Swings a mace while you fall onto the nearest target. */
public class MaceKillerModule extends Module {

    private final NumberSetting range = add(new NumberSetting("Range", "Attack reach", 3.5, 1.0, 6.0, 0.1));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check", "Leave players on your team alone"
            + " (same scoreboard team, name colour or helmet colour)", false));
    private final NumberSetting minFall = add(new NumberSetting("Min Fall", "Fall distance needed"
            + " before smashing", 3, 1.5, 30, 0.5));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch",
            "How to switch to the mace", InventoryUtil.SwitchMode.SILENT));
    private final BoolSetting rotate = add(new BoolSetting("Rotate",
            "Face the target before hitting", true));

    private boolean hitThisFall;

    public MaceKillerModule() {
        super("Mace Killer", "Smashes targets with a mace while you fall onto them", Category.ATTACK);
    }

    @Override
    public void onTick() {
        if (mc.field_1724.method_24828() || mc.field_1724.method_6128()) {
            hitThisFall = false;
            return;
        }
        if (hitThisFall || mc.field_1724.field_6017 < minFall.get()) return;

        class_1657 target = TargetUtil.closestPlayer(range.get(), teamCheck.get());
        if (target == null) return;

        int slot = InventoryUtil.findHotbar(stack -> stack.method_31574(class_1802.field_49814));
        if (slot < 0) return;

        hitThisFall = InventoryUtil.withSlot(slot, switchMode.get(), () -> {
            if (rotate.get()) PlaceUtil.lookAt(target.method_5829().method_1005());
            mc.field_1761.method_2918(mc.field_1724, target);
            mc.field_1724.method_6104(class_1268.field_5808);
        });
    }
}
