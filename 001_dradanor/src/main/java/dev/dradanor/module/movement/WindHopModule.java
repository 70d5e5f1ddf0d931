package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import net.minecraft.class_1268;
import net.minecraft.class_1802;

public class WindHopModule extends dev.dradanor.module.Module
{
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch", "How to switch to wind charges", InventoryUtil.SwitchMode.SILENT));
    private final BoolSetting onlySneaking = add(new BoolSetting("Only Sneaking", "Only hop while sneaking and jumping", false));

    private boolean wasJumping;

    public WindHopModule() { super("Wind Hop", "Wind charge jump when you press jump", Category.BASIC); }

    @Override
    public void onTick()
    {
        boolean jumping = mc.field_1690.field_1903.method_1434();
        boolean pressed = jumping && !wasJumping; // only on the tick jump goes down
        wasJumping = jumping;
        if (!pressed) return;
        if (!mc.field_1724.method_24828() || Mc.screen() != null) return;
        if (onlySneaking.get() && !mc.field_1690.field_1832.method_1434()) return;

        int slot = InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_49098));
        if (slot < 0) return;
        if (mc.field_1724.method_7357().method_7904(mc.field_1724.method_31548().method_5438(slot))) return;

        float pitch = mc.field_1724.method_36455();
        InventoryUtil.withSlot(slot, switchMode.get(), () ->
        {
            mc.field_1724.method_36457(90);
            mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808);
            mc.field_1724.method_6104(class_1268.field_5808);
            mc.field_1724.method_36457(pitch);
        });
        mc.field_1724.method_6043();
    }
}
