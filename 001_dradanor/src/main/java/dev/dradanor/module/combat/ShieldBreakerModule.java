package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.TargetUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_3489;

/** Hits on a raised shield get the best hotbar axe out for the strike */
public class ShieldBreakerModule extends dev.dradanor.module.Module {

    private final BoolSetting swapBack = add(new BoolSetting("Swap Back", "Switch back to your weapon after the hit", true));

    private int previousSlot = -1;

    public ShieldBreakerModule() {
        super("Shield Breaker", "Axe hit swap: hits on a raised shield go out with your best axe, then your slot returns", Category.ATTACK);
    }

    @Override
    public void onPreAttack(class_1297 target) {
        previousSlot = -1;

        if (!(target instanceof class_1657 player)
            || !player.method_6039()
            || !TargetUtil.isFacing(player, mc.field_1724.method_33571())) return;

        // Already holding an axe? Then there's nothing to swap.
        if (mc.field_1724.method_6047().method_31573(class_3489.field_42612)) return;

        int axe = bestAxe();
        if (axe < 0) return;

        previousSlot = mc.field_1724.method_31548().method_67532();
        InventoryUtil.select(axe);
    }

    @Override
    public void onPostAttack(class_1297 target) {
        if (previousSlot >= 0 && swapBack.get()) InventoryUtil.select(previousSlot);
        previousSlot = -1;
    }

    private int bestAxe() {
        int best = -1;
        float bestSpeed = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (!stack.method_31573(class_3489.field_42612)) continue;
            // Rank axes by their mining speed on an oak log
            float speed = stack.method_7924(class_2246.field_10431.method_9564());
            if (speed > bestSpeed) { bestSpeed = speed; best = i; }
        }
        return best;
    }
}
