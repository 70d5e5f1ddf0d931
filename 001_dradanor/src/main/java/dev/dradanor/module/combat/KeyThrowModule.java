package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

public class KeyThrowModule extends dev.dradanor.module.Module {
    private static final int BUFFER_TICKS = 10;

    private final KeySetting pearlKey = add(new KeySetting("Pearl Key", "Press to throw a pearl", -1));
    private final KeySetting windKey = add(new KeySetting("Wind Charge Key", "Press to throw a wind charge at your feet and jump", -1));

    private class_1792 pending;
    private int pendingTicks;
    private int returnSlot = -1;
    private int returnIn;

    public KeyThrowModule() {
        super("Key Throw", "Throws a pearl or wind charge with a key and swaps back", Category.ATTACK);
    }

    @Override
    protected void onDisable() {
        pending = null;
        swapBack();
    }

    @Override
    public void onKey(int key) {
        class_1792 item;
        if (pearlKey.get() != -1 && pearlKey.is(key)) item = class_1802.field_8634;
        else if (windKey.get() != -1 && windKey.is(key)) item = class_1802.field_49098;
        else return;

        // Queue the throw; the tick handler carries it out.
        if (Mc.screen() != null || mc.field_1724 == null) return;
        pending = item;
        pendingTicks = 0;
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null) { pending = null; returnSlot = -1; return; }

        if (returnSlot != -1 && --returnIn <= 0) swapBack();
        if (pending == null) return;
        if (++pendingTicks > BUFFER_TICKS || mc.field_1724.method_6115()) {
            if (pendingTicks > BUFFER_TICKS) pending = null;
            return;
        }

        class_1792 item = pending;
        boolean offhand = mc.field_1724.method_6079().method_31574(item);
        int slot = mc.field_1724.method_6047().method_31574(item) ? mc.field_1724.method_31548().method_67532()
                : InventoryUtil.findHotbar(stack -> stack.method_31574(item));
        if (!offhand && slot < 0) { pending = null; return; }

        class_1799 inHand = offhand ? mc.field_1724.method_6079() : mc.field_1724.method_31548().method_5438(slot);
        // Wait out the cooldown instead of giving up on the keypress.
        if (mc.field_1724.method_7357().method_7904(inHand)) return;

        pending = null;
        int before = mc.field_1724.method_31548().method_67532();
        if (!offhand && slot != before) {
            InventoryUtil.select(slot);
            returnSlot = before;
            returnIn = 1;
        }

        boolean wind = item == class_1802.field_49098;
        float pitch = mc.field_1724.method_36455();
        if (wind) {
            // Look at your feet and jump so the charge lands under you.
            // Snapped back right after.
            mc.field_1724.method_36457(90.0f);
            if (mc.field_1724.method_24828()) mc.field_1724.method_6043();
        }

        class_1268 hand = offhand ? class_1268.field_5810 : class_1268.field_5808;
        class_1269 result = mc.field_1761.method_2919(mc.field_1724, hand);
        if (result.method_23665()) mc.field_1724.method_6104(hand);
        if (wind) mc.field_1724.method_36457(pitch);
    }

    private void swapBack() {
        if (returnSlot != -1 && mc.field_1724 != null) InventoryUtil.select(returnSlot);
        returnSlot = -1;
    }
}
