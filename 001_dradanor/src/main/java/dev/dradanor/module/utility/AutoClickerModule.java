/*
 * Drives the attack and use key bindings each tick from two independent mode settings, keeping a
 * tick counter for each button. onTick passes each binding, its mode, its delay and its counter
 * into click, which returns the new counter. HOLD forces the binding down every tick, and PRESS
 * fires one press once the delay runs out. onEnable zeroes both counters, and both enable and
 * disable release the two bindings.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

/**
 * Holds or taps the attack and use keys for you.
 */
public class AutoClickerModule extends Module {

    public enum Mode { DISABLED, HOLD, PRESS }

    private final BoolSetting inScreens = add(new BoolSetting("In Screens", "Keep clicking while a screen is open", true));

    private final EnumSetting<Mode> leftMode = add(new EnumSetting<>("Left Click", "Hold keeps the button down, Press clicks on a timer", Mode.PRESS));
    private final NumberSetting leftDelay = (NumberSetting) add(new NumberSetting("Left Delay", "Ticks between left clicks", 2, 0, 60, 1))
            .visibleWhen(() -> leftMode.is(Mode.PRESS));
    private final EnumSetting<Mode> rightMode = add(new EnumSetting<>("Right Click", "Hold keeps the button down, Press clicks on a timer", Mode.PRESS));
    private final NumberSetting rightDelay = (NumberSetting) add(new NumberSetting("Right Delay", "Ticks between right clicks", 2, 0, 60, 1))
            .visibleWhen(() -> rightMode.is(Mode.PRESS));

    /**
     * Ticks counted since the last timed press, one counter per button; only PRESS mode changes
     * them.
     */
    private int leftTimer;
    private int rightTimer;

    public AutoClickerModule() {
        super("Auto Clicker", "Clicks for you", Category.PLAYER);
    }

    @Override
    protected void onEnable() {
        leftTimer = rightTimer = 0;
        release();
    }

    @Override
    protected void onDisable() {
        release();
    }

    @Override
    public void onTick() {
        // Returning here also freezes both counters until the screen closes.
        if (!inScreens.get() && Mc.screen() != null)
            return;
        leftTimer = click(mc.field_1690.field_1886, leftMode.get(), leftDelay.getInt(), leftTimer);
        rightTimer = click(mc.field_1690.field_1904, rightMode.get(), rightDelay.getInt(), rightTimer);
    }

    private static int click(class_304 key, Mode mode, int delay, int timer) {
        switch (mode) {
            case DISABLED -> {
                return timer;
            }
            case HOLD -> {
                key.method_23481(true);
                return timer;
            }
            case PRESS -> {
                // The pre-increment makes a press happen every delay + 1 ticks: delay 2 counts 1,
                // then 2, presses on the third tick and resets to 0, while delay 0 presses every
                // tick.
                if (++timer <= delay)
                    return timer;
                // Press the key's bound button once.
                class_304.method_1420(KeyBindingHelper.getBoundKeyOf(key));
                return 0;
            }
        }
        return timer;
    }

    private void release() {
        // When nullCheck reports true, neither binding is touched.
        if (nullCheck())
            return;
        mc.field_1690.field_1886.method_23481(false);
        mc.field_1690.field_1904.method_23481(false);
    }
}
