package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.KeyUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.TargetUtil;

import java.util.Random;

import net.minecraft.class_1657;

/**
 * Strafes around the closest player by holding the movement keys itself. It picks a side, keeps
 * it for a random span of ticks, then flips to the other, also flipping when it runs into a wall.
 */
public class LegitStrafeModule extends dev.dradanor.module.Module {

    public LegitStrafeModule() {
        super("Legit Strafe", "Strafes around your target with real key presses", Category.BASIC);
    }

    private final NumberSetting range = add(new NumberSetting("Range",
            "Strafe around players this close", 4.5, 1.0, 8.0, 0.1));
    private final NumberSetting minSwitch = add(new NumberSetting("Min Switch",
            "Fewest ticks before switching sides", 10, 1, 60, 1));
    private final NumberSetting maxSwitch = add(new NumberSetting("Max Switch",
            "Most ticks before switching sides", 30, 1, 80, 1));
    private final BoolSetting onlyAttacking = add(new BoolSetting("Only Attacking",
            "Only strafe while holding the attack button", true));

    private final Random random = new Random();
    private boolean left;
    private int ticksLeft;
    private boolean active;

    @Override
    protected void onDisable() {
        if (active && !nullCheck()) release();
        active = false;
    }

    @Override
    public void onTick() {
        class_1657 target = TargetUtil.closestPlayer(range.get());
        boolean attacking = !onlyAttacking.get() || KeyUtil.isPhysicallyPressed(mc.field_1690.field_1886);
        //never hold keys while a screen is open
        if (target == null || !attacking || Mc.screen() != null) {
            if (active) release();
            active = false;
            return;
        }
        active = true;
        ticksLeft--;
        if (ticksLeft <= 0 || mc.field_1724.field_5976) {
            left = !left;
            int min = Math.min(minSwitch.getInt(), maxSwitch.getInt());
            ticksLeft = min + random.nextInt(Math.abs(maxSwitch.getInt() - minSwitch.getInt()) + 1);
        }
        mc.field_1690.field_1913.method_23481(left);
        mc.field_1690.field_1849.method_23481(!left);
    }

    private void release() {
        KeyUtil.sync(mc.field_1690.field_1913);
        KeyUtil.sync(mc.field_1690.field_1849);
    }
}
