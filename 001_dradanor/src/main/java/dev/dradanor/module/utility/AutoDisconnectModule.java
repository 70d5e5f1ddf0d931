/*
 * Checks the player's health every tick and, once it falls to the Health setting or below, drops
 * the connection with a message giving the health in hearts. Absorption can be counted in. No
 * Totems holds off while InventoryUtil.count still finds any class_1802.field_8288 stack.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;

import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_2561;

/**
 * Leaves the server before you die.
 */
public class AutoDisconnectModule extends Module {

    private final NumberSetting health = add(new NumberSetting("Health", "Leave at or below this many hearts", 3, 0.5, 10, 0.5));
    private final BoolSetting absorption = add(new BoolSetting("Count Absorption", "Golden hearts count as health", true));
    private final BoolSetting noTotems = add(new BoolSetting("No Totems", "Only once you've no totems left", false));
    private final BoolSetting turnOff = add(new BoolSetting("Turn Off",
            "Turn this off after it leaves, so it doesn't leave again on rejoin", true));

    public AutoDisconnectModule() {
        super("AutoDisconnect", "Leave the server at low health", Category.PLAYER);
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null || mc.method_1562() == null || mc.field_1724.method_29504() || mc.field_1724.method_68878())
            return;

        // The setting is in hearts and hp is in half-hearts, so 3 hearts triggers at hp <= 6.
        float hp = mc.field_1724.method_6032() + (absorption.get() ? mc.field_1724.method_6067() : 0);
        if (hp > this.health.get().doubleValue() * 2)
            return;
        if (noTotems.get() && InventoryUtil.count(stack -> stack.method_31574(class_1802.field_8288)) > 0)
            return;

        // Turning off comes before the disconnect, so with Turn Off set the module is already
        // disabled when the connection closes.
        if (turnOff.get())
            setEnabled(false);
        // Locale.ROOT keeps a dot as the decimal mark; hp = 5 reads as 2.5 hearts.
        mc.method_1562().method_48296().method_10747(class_2561.method_43470(
                "[AutoDisconnect] Left at " + String.format(Locale.ROOT, "%.1f", hp / 2) + " hearts"));
    }
}
