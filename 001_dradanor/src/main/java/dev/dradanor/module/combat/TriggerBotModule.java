package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;
import dev.dradanor.util.TargetUtil;

import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3966;

/**
 * Attacks whatever you're looking at and nothing else, checked once a tick.
 */
public class TriggerBotModule extends dev.dradanor.module.Module {
    public TriggerBotModule() {
        super("Trigger Bot", "Attacks the entity you aim at", Category.LEGIT);
    }

    private final BoolSetting players = add(new BoolSetting("Players", "Hit players", true));
    private final BoolSetting teamCheck = add(new BoolSetting("Team Check", "Leave players on your team alone (same scoreboard team, name colour or helmet colour)", false));
    private final BoolSetting mobs = add(new BoolSetting("Mobs", "Hit mobs and animals too", false));

    private final NumberSetting charge = add(new NumberSetting("Charge", "How charged your weapon must be, 1 is full", 0.92, 0.1, 1.0, 0.01));
    private final NumberSetting minDelay = add(new NumberSetting("Min Delay", "Fewest ticks to wait once something is under the crosshair", 0, 0, 10, 1));
    private final NumberSetting maxDelay = add(new NumberSetting("Max Delay", "Most ticks to wait once something is under the crosshair", 2, 0, 10, 1));
    private final BoolSetting critsOnly = add(new BoolSetting("Crits Only", "While you're in the air, only hit on the way down", true));
    private final BoolSetting notWhileUsing = add(new BoolSetting("Not While Using", "Don't hit while eating, drinking or blocking", true));

    private final Random random = new Random();

    private class_1297 seen;
    private int wait;

    @Override
    protected void onDisable() {
        seen = null;
    }

    @Override
    public void onTick() {
        if (Mc.screen() != null) return;
        if (notWhileUsing.get() && mc.field_1724.method_6115()) return;

        class_1297 target = mc.field_1765 instanceof class_3966 hit ? hit.method_17782() : null;
        if (!isValid(target)) {
            seen = null;
            return;
        }

        if (target != seen) {
            seen = target;
            int lo = minDelay.getInt();
            int hi = Math.max(lo, maxDelay.getInt());
            wait = lo + random.nextInt(hi - lo + 1);
        }
        if (wait > 0) {
            wait--;
            return;
        }

        if (mc.field_1724.method_7261(0.5f) < charge.getFloat()) return;
        if (critsOnly.get()
                && !mc.field_1724.method_24828()
                && !mc.field_1724.method_6101()
                && !mc.field_1724.method_5799()
                && mc.field_1724.method_18798().field_1351 > -0.08) return;

        mc.field_1761.method_2918(mc.field_1724, target);
        mc.field_1724.method_6104(class_1268.field_5808);
    }

    private boolean isValid(class_1297 entity) {
        if (!(entity instanceof class_1309 living) || !living.method_5805() || entity == mc.field_1724) return false;
        if (entity instanceof class_1657 player) {
            return players.get() && TargetUtil.isValid(player, teamCheck.get());
        }
        return mobs.get();
    }
}
