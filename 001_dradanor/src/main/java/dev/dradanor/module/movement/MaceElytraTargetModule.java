package dev.dradanor.module.movement;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.Rotation;
import dev.dradanor.util.TargetUtil;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2848;

/**
 * Glides toward the closest player with an elytra, aiming at a point above them, and drops onto
 * them. When close enough during the fall, it hits them with a mace.
 *
 * <p>Cancels the elytra once over the target so you free-fall, nudging horizontally toward them
 * during the drop.</p>
 */
public class MaceElytraTargetModule extends dev.dradanor.module.Module {

    public MaceElytraTargetModule() {
        super("Mace Elytra Target", "Elytra dives onto players with a mace smash", Category.RAGE);
    }

    private static final int ROTATION_PRIORITY = 70;

    private final NumberSetting range = add(new NumberSetting("Range",
            "How far away targets can be", 96, 8, 256, 1));
    private final NumberSetting height = add(new NumberSetting("Height",
            "Blocks above the target to drop from", 15, 4, 50, 1));
    private final NumberSetting dropRadius = add(new NumberSetting("Drop Radius",
            "Stop gliding this close horizontally", 2, 0.5, 6, 0.5));
    private final NumberSetting hitRange = add(new NumberSetting("Hit Range",
            "Mace reach", 3.5, 1, 6, 0.1));
    private final NumberSetting turnSpeed = add(new NumberSetting("Turn Speed",
            "Max degrees turned per tick", 25, 1, 180, 1));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>(
            "Switch", "How to switch to the mace", InventoryUtil.SwitchMode.SILENT));

    private class_1657 target;
    /** True once the elytra has been cancelled mid-flight; the drop phase. */
    private boolean dropping;

    @Override
    protected void onDisable() {
        target = null;
        dropping = false;
    }

    @Override
    public void onPreMotion() {
        //landed: the drop is done
        if (mc.field_1724.method_24828()) dropping = false;

        target = TargetUtil.closestPlayer(range.get());
        if (target == null) return;

        if (mc.field_1724.method_6128()) {
            class_243 above = target.method_73189().method_1031(0, height.get(), 0);
            double horizontal = Math.hypot(above.field_1352 - mc.field_1724.method_23317(),
                    above.field_1350 - mc.field_1724.method_23321());
            //over the target with altitude to spare: close the elytra and start falling
            if (horizontal <= dropRadius.get() && mc.field_1724.method_23318() > target.method_23318() + 3) {
                mc.method_1562().method_52787(new class_2848(mc.field_1724,
                        class_2848.class_2849.field_12982));
                mc.field_1724.method_66281();
                dropping = true;
                return;
            }
            DradaNor.getRotations().request(Rotation.between(mc.field_1724.method_33571(), above),
                    ROTATION_PRIORITY, turnSpeed.getFloat(), true);
        } else if (dropping) {
            //nudge horizontally over the target while free-falling
            class_243 center = target.method_5829().method_1005();
            class_243 toward = center.method_1020(mc.field_1724.method_73189());
            mc.field_1724.method_18800(
                    Math.max(-0.3, Math.min(0.3, toward.field_1352 * 0.2)),
                    mc.field_1724.method_18798().field_1351,
                    Math.max(-0.3, Math.min(0.3, toward.field_1350 * 0.2)));
        }
    }

    @Override
    public void onTick() {
        if (!dropping || target == null || mc.field_1724.method_6128()) return;
        //only swing after falling far enough
        if (mc.field_1724.field_6017 < 1.5) return;
        if (mc.field_1724.method_33571().method_1022(target.method_5829().method_1005())
                > hitRange.get()) return;
        int slot = InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_49814));
        if (slot < 0) return;
        class_1657 victim = target;
        boolean hit = InventoryUtil.withSlot(slot, switchMode.get(), () -> {
            PlaceUtil.lookAt(victim.method_5829().method_1005());
            mc.field_1761.method_2918(mc.field_1724, victim);
            mc.field_1724.method_6104(class_1268.field_5808);
        });
        if (hit) dropping = false;
    }
}
