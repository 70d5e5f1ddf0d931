package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Timer;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_3489;

/**
 * Keeps one item in your offhand. While you are safe it holds what the
 * {@link Mode} picks; at low health or while falling far it holds a totem,
 * and with {@link #swordGapple} it holds a gapple while you right click
 * with a sword.
 */
public class OffhandModule extends Module {

    public enum Mode { TOTEM, CRYSTAL, GAPPLE }

    private final EnumSetting<Mode> mode = add(new EnumSetting<>("Mode", "Item to hold while safe", Mode.TOTEM));
    private final NumberSetting health = add(new NumberSetting("Health",
            "Switch to a totem at or below this much health plus absorption", 14, 1, 36, 0.5));
    private final BoolSetting swordGapple = add(new BoolSetting("Sword Gapple",
            "Hold a gapple while right clicking with a sword", true));
    private final BoolSetting fallSafety = add(new BoolSetting("Fall Safety", "Hold a totem while falling far", true));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between swaps", 50, 0, 500, 10));

    private final Timer timer = new Timer();

    public OffhandModule() {
        super("Offhand", "Manages the item in your offhand", Category.PROTECT);
    }

    @Override
    public String getInfo() {
        if (nullCheck()) return null;
        class_1792 item = desired();
        return item == class_1802.field_8288 ? "Totem" : item == class_1802.field_8301 ? "Crystal" : "Gapple";
    }

    @Override
    protected void onEnable() {
        // The two would fight over your offhand
        DradaNor.getModules().get(AutoTotemModule.class).setEnabled(false);
    }

    @Override
    public void onTick() {
        if (mc.field_1724.field_7512 != mc.field_1724.field_7498 || !timer.passed(delay.get())) return;
        // Leave the offhand to Quiver while it is busy
        if (DradaNor.getModules().get(QuiverModule.class).isBusy()) return;

        class_1792 wanted = desired();
        if (mc.field_1724.method_6079().method_31574(wanted)) return;

        // Without the wanted item, a totem beats whatever is there
        int slot = InventoryUtil.findInventory(stack -> stack.method_31574(wanted));
        if (slot < 0 && wanted != class_1802.field_8288 && !mc.field_1724.method_6079().method_31574(class_1802.field_8288)) {
            slot = InventoryUtil.findInventory(stack -> stack.method_31574(class_1802.field_8288));
        }
        if (slot < 0) return;

        InventoryUtil.swapWithOffhand(slot);
        timer.reset();
    }

    /** What should be in the offhand right now, danger and swords taking precedence. */
    private class_1792 desired() {
        float hp = mc.field_1724.method_6032() + mc.field_1724.method_6067();

        if (hp <= health.get() ||
                fallSafety.get() && mc.field_1724.field_6017 > 10 && !mc.field_1724.method_6128()) {
            return class_1802.field_8288;
        }

        if (swordGapple.get() && mc.field_1690.field_1904.method_1434() &&
                mc.field_1724.method_6047().method_31573(class_3489.field_42611)) {
            return bestApple();
        }

        return switch (mode.get()) {
            case TOTEM -> class_1802.field_8288;
            case CRYSTAL -> class_1802.field_8301;
            case GAPPLE -> bestApple();
        };
    }

    /** A god apple anywhere on you beats a plain one. */
    private class_1792 bestApple() {
        boolean god = mc.field_1724.method_6079().method_31574(class_1802.field_8367) ||
                InventoryUtil.findInventory(s -> s.method_31574(class_1802.field_8367)) >= 0;
        return god ? class_1802.field_8367 : class_1802.field_8463;
    }
}
