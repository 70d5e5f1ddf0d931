package dev.dradanor.module.combat;

import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1511;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

public class LegitCrystalModule extends dev.dradanor.module.Module {
    private final NumberSetting placeDelay = add(new NumberSetting("Place Delay", "Ticks between right clicks; 0 is every tick", 0, 0, 10, 1));
    private final NumberSetting breakDelay = add(new NumberSetting("Break Delay", "Ticks between left clicks; 0 is every tick", 0, 0, 10, 1));
    private final BoolSetting humanize = add(new BoolSetting("Humanize", "Click on a slightly uneven rhythm, like a real hand, instead of a perfect beat", true));

    private final Random random = new Random();
    private int placeWait;
    private int breakWait;

    public LegitCrystalModule() {
        super("Legit Crystal", "Hold right click with crystals to place and break them fast", Category.LEGIT);
    }

    @Override
    public void onTick() {
        if (placeWait > 0) placeWait--;
        if (breakWait > 0) breakWait--;

        if (Mc.screen() != null || !mc.field_1690.field_1904.method_1434() || crystalHand() == null) return;

        var clicks = (MinecraftClientAccessor) mc;
        if (mc.field_1765 instanceof class_3966 entityHit && entityHit.method_17782() instanceof class_1511) {
            if (breakWait == 0) {
                clicks.dradanor$leftClick();
                breakWait = breakDelay.getInt() + jitter();
            }
        } else if (mc.field_1765 instanceof class_3965 blockHit
                && canPlaceOn(blockHit.method_17777()) && placeWait == 0) {
            clicks.dradanor$rightClick();
            placeWait = placeDelay.getInt() + jitter();
        }
    }

    // Now and then one tick late.
    private int jitter() {
        return humanize.get() && random.nextInt(4) == 0 ? 1 : 0;
    }

    private class_1268 crystalHand() {
        if (mc.field_1724.method_6047().method_31574(class_1802.field_8301)) return class_1268.field_5808;
        if (mc.field_1724.method_6079().method_31574(class_1802.field_8301)) return class_1268.field_5810;
        return null;
    }

    private boolean canPlaceOn(class_2338 pos) {
        class_2680 state = mc.field_1687.method_8320(pos);
        return (state.method_27852(class_2246.field_10540) || state.method_27852(class_2246.field_9987))
                && mc.field_1687.method_22347(pos.method_10084());
    }
}
