package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3489;

/**
 * Lets the block under your crosshair be targeted through entities standing
 * between you and it.
 */
public class NoMiningTraceModule extends dev.dradanor.module.Module {

    private final BoolSetting onlyPickaxe = add(new BoolSetting("Only Pickaxe", "Only while holding a pickaxe", true));
    private final BoolSetting ignorePlayers = add(new BoolSetting("Ignore Players", "Still target players so you can hit them", true));

    public NoMiningTraceModule() {
        super("No Mining Trace", "Mine through entities", Category.PLAYER);
    }

    /**
     * Whether targeting should look through this entity rather than stop on it.
     */
    public boolean shouldSkip(class_1297 entity) {
        // With no player, this returns false and targeting stops on entities as usual.
        if (!isEnabled() || mc.field_1724 == null) return false;

        // Players in the way stay targetable so you can hit them.
        if (ignorePlayers.get() && entity instanceof class_1657) return false;

        // With Only Pickaxe on, a pickaxe-tagged stack in either of the two checked stacks is
        // enough. With it off, every non-player entity is skipped.
        return !onlyPickaxe.get() || mc.field_1724.method_6047().method_31573(class_3489.field_42614)
                || mc.field_1724.method_6079().method_31573(class_3489.field_42614);
    }
}
