package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.InventoryUtil;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_746;

public class AutoPearlCatchModule extends dev.dradanor.module.Module {

    private final NumberSetting pitch = add(new NumberSetting(
            "Pearl Pitch", "How high to throw the pearl (-90 straight up); 0 uses where you look", -45, -90, 0, 1));
    private final NumberSetting delay = add(new NumberSetting(
            "Delay", "Ticks between the pearl and the wind charge", 2, 0, 10, 1));
    private final BoolSetting jump = add(new BoolSetting("Jump", "Jump as the wind charge goes off, for more height", true));
    private final BoolSetting switchBack = add(new BoolSetting("Switch Back", "Go back to the slot you were holding", true));

    private int tick;
    private int previous;

    public AutoPearlCatchModule() {
        super("Auto Pearl Catch", "Throws a pearl then wind charges you up to catch it", Category.BASIC);
    }

    @Override
    protected void onEnable() {
        // Both items must be in the hotbar before starting, and the held slot is saved so it can
        // be restored.
        if (nullCheck()) { setEnabled(false); return; }
        int pearl = InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8634));
        int charge = InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_49098));
        if (pearl < 0 || charge < 0) {
            ChatUtil.info("Auto Pearl Catch: needs an ender pearl and a wind charge in your hotbar");
            setEnabled(false);
            return;
        }
        previous = mc.field_1724.method_31548().method_67532();
        tick = 0;
    }

    @Override
    public void onTick() {
        class_746 p = mc.field_1724;
        if (tick == 0) {
            // A Pearl Pitch of 0 keeps the current look angle.
            throwAt(class_1802.field_8634, pitch.get() == 0 ? p.method_36455() : pitch.get().floatValue());
        } else if (tick == delay.getInt() + 1) {
            if (jump.get() && p.method_24828()) p.method_6043();
            throwAt(class_1802.field_49098, 90);
            if (switchBack.get()) InventoryUtil.select(previous);
            setEnabled(false);
        }
        tick++;
    }

    private void throwAt(class_1792 item, float throwPitch) {
        class_746 p = mc.field_1724;
        int slot = InventoryUtil.findHotbar(s -> s.method_31574(item));
        // If the item is gone, nothing is thrown, but the tick count still advances.
        if (slot < 0) return;
        InventoryUtil.select(slot);
        // The real pitch is put back right after the throw.
        float old = p.method_36455();
        p.method_36457(throwPitch);
        mc.field_1761.method_2919(p, class_1268.field_5808);
        p.method_6104(class_1268.field_5808);
        p.method_36457(old);
    }
}
