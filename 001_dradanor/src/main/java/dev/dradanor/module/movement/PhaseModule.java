package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Timer;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2828;

public class PhaseModule extends dev.dradanor.module.Module {

    private final NumberSetting distance = add(new NumberSetting("Distance", "How far through walls to look for space", 2.0, 0.5, 6.0, 0.1));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Milliseconds between clips", 250, 0, 2000, 10));

    private final Timer timer = new Timer();

    public PhaseModule() {
        super("Phase", "Clips you through walls", Category.RAGE);
    }

    /** While on, the game does not push you back out of the block you clipped into. */
    public boolean holdInBlock() {
        return isEnabled();
    }

    @Override
    public void onTick() {
        if (!mc.field_1724.field_5976 || !mc.field_1724.field_3913.method_20622() || !timer.passed(delay.get())) return;

        double radians = Math.toRadians(mc.field_1724.method_36454());
        class_243 direction = new class_243(-Math.sin(radians), 0, Math.cos(radians));
        class_238 box = mc.field_1724.method_5829();

        for (double step = 0.3; step <= distance.get(); step += 0.1) {
            class_243 offset = direction.method_1021(step);
            if (mc.field_1687.method_8587(mc.field_1724, box.method_997(offset))) {
                class_243 target = mc.field_1724.method_73189().method_1019(offset);
                mc.method_1562().method_52787(new class_2828.class_2829(target, mc.field_1724.method_24828(), false));
                mc.field_1724.method_33574(target);
                timer.reset();
                return;
            }
        }
    }
}
