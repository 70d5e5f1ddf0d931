package dev.dradanor.module.combat;

import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_3489;

import org.lwjgl.glfw.GLFW;

public class LungeSwapModule extends Module {
    private final KeySetting key = add(new KeySetting("Key", "Press to swap to your Lunge spear and jab", GLFW.GLFW_KEY_UNKNOWN));
    private final NumberSetting holdTicks = add(new NumberSetting("Hold Ticks", "Ticks to keep the spear before swapping back", 3, 1, 20, 1));
    private final BoolSetting anySpear = add(new BoolSetting("Any Spear", "Use a spear without Lunge if you have no Lunge one", false));
    private final BoolSetting swapBack = add(new BoolSetting("Swap Back", "Switch back to your previous slot afterwards", true));

    private int previousSlot = -1;
    private int stage; // 0 idle, 1 swapped and jab due, 2 holding after the jab
    private int left;

    public LungeSwapModule() {
        super("Lunge Swap", "Swap to your Lunge spear and jab with an activation key", Category.ATTACK);
    }

    @Override
    protected void onDisable() {
        finish();
    }

    @Override
    public void onKey(int pressed) {
        if (!key.is(pressed) || stage != 0) return;
        if (Mc.screen() != null) return;

        // The swap happens on the key press, the attack on the next tick.
        int slot = InventoryUtil.findHotbar(LungeSwapModule::isLungeSpear);
        if (slot < 0 && anySpear.get()) slot = InventoryUtil.findHotbar(stack -> stack.method_31573(class_3489.field_63257));
        if (slot < 0) return;

        int current = mc.field_1724.method_31548().method_67532();
        previousSlot = slot == current ? -1 : current;
        InventoryUtil.select(slot);
        stage = 1;
    }

    @Override
    public void onTick() {
        if (stage == 1) {
            MinecraftClientAccessor client = (MinecraftClientAccessor) mc;
            client.dradanor$leftClick();
            stage = 2;
            left = holdTicks.getInt();
        } else if (stage == 2 && --left <= 0) finish();
    }

    private void finish() {
        if (previousSlot >= 0 && swapBack.get() && !nullCheck()) InventoryUtil.select(previousSlot);
        previousSlot = -1;
        stage = 0;
    }

    /** A spear enchanted with Lunge. */
    private static boolean isLungeSpear(class_1799 stack) {
        return stack.method_31573(class_3489.field_63257) && InventoryUtil.getEnchantmentLevel(stack, class_1893.field_63420) > 0;
    }
}
