package dev.dradanor.module.combat;

import dev.dradanor.module.Category;

import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_5134;

/**
 * Removes an end crystal from the client world right after attacking it, so the next crystal
 * can be placed without waiting for the server to remove it.
 */
public class CrystalOptimizerModule extends dev.dradanor.module.Module {

    public CrystalOptimizerModule() {
        super("Crystal Optimizer", "Crystals you break disappear at once client-side for faster placement", Category.ATTACK);
    }

    @Override
    public void onPostAttack(class_1297 target) {
        if (!(target instanceof class_1511 crystal) || crystal.method_31481()) return;
        if (mc.field_1724.method_45325(class_5134.field_23721) <= 0.0) return;
        mc.field_1687.method_2945(crystal.method_5628(), class_1297.class_5529.field_26998);
    }
}
