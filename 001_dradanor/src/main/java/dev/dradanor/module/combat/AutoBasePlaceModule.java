package dev.dradanor.module.combat;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.DamageCalculator;
import dev.dradanor.util.HoleUtil;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.PlaceUtil;
import dev.dradanor.util.RenderUtil;
import dev.dradanor.util.TargetUtil;
import dev.dradanor.util.Timer;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Places obsidian next to the target where a crystal on top of it would deal
 * the most damage. One base at a time, and it holds off while an existing base
 * within reach already deals enough.
 */
public class AutoBasePlaceModule extends dev.dradanor.module.Module {
    private final NumberSetting targetRange = add(new NumberSetting("Target Range",
            "How far away targets can be", 8, 2, 12, 0.5));
    private final NumberSetting minDamage = add(new NumberSetting("Min Damage",
            "A base must let a crystal deal at least this much", 6, 1, 20, 0.5));
    private final NumberSetting maxSelfDamage = add(new NumberSetting("Max Self Damage",
            "Skip bases whose crystal would hurt you more than this", 8, 0, 20, 0.5));
    private final NumberSetting delay = add(new NumberSetting("Delay",
            "Milliseconds between placements", 250, 0, 1000, 10));
    private final BoolSetting rotate = add(new BoolSetting("Rotate", "Send a rotation packet before placing", true));
    private final BoolSetting strict = add(new BoolSetting("Strict",
            "Only click faces you can see", false));
    private final EnumSetting<InventoryUtil.SwitchMode> switchMode = add(new EnumSetting<>("Switch",
            "How to switch to obsidian", InventoryUtil.SwitchMode.SILENT));
    private final BoolSetting render = add(new BoolSetting("Render", "Highlight the chosen base", true));
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color",
            "Base highlight colour", 0x50B077FF)).visibleWhen(render::get);

    private final Timer timer = new Timer();
    private class_2338 lastBase;

    public AutoBasePlaceModule() {
        super("Auto Base Place", "Places obsidian bases for crystals next to your target", Category.ATTACK);
    }

    @Override
    protected void onDisable() {
        lastBase = null;
    }

    @Override
    public void onTick() {
        class_1657 target = TargetUtil.closestPlayer(targetRange.get().doubleValue());
        if (target == null) {
            lastBase = null;
            return;
        }

        // An existing base in reach is already good enough.
        if (bestExistingDamage(target) >= minDamage.get().doubleValue()) return;
        if (!timer.passed(delay.get().doubleValue())) return;

        class_2338 best = null;
        float bestDamage = minDamage.getFloat();
        class_2338 feet = target.method_24515();
        for (class_2338 pos : class_2338.method_10097(feet.method_10069(-2, -1, -2), feet.method_10069(2, 0, 2))) {
            if (!PlaceUtil.canPlace(pos, true) || !hasCrystalRoom(pos) || isInside(target, pos)) continue;
            float damage = DamageCalculator.crystalDamage(target, pos.method_10062(), false, false);
            if (damage < bestDamage) continue;
            if (DamageCalculator.crystalDamage(mc.field_1724, pos.method_10062(), false, false)
                    > maxSelfDamage.get().doubleValue()) continue;
            bestDamage = damage;
            best = pos.method_10062();
        }

        if (best == null) return;
        if (PlaceUtil.place(best, PlaceUtil.OBSIDIAN, switchMode.get(), rotate.get(), strict.get())) {
            lastBase = best;
            timer.reset();
        }
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (!render.get() || lastBase == null) return;
        RenderUtil.drawBox(event, new class_238(lastBase), color.get(), color.withAlpha(255), 1.5f);
    }

    /** The most damage a crystal could deal to the target from an existing base within reach. */
    private float bestExistingDamage(class_1657 target) {
        float best = 0;
        class_2338 feet = target.method_24515();
        for (class_2338 pos : class_2338.method_10097(feet.method_10069(-3, -2, -3), feet.method_10069(3, 1, 3))) {
            if (!HoleUtil.isBlastProof(mc.field_1687.method_8320(pos))) continue;
            if (!hasCrystalRoom(pos)) continue;
            if (mc.field_1724.method_33571().method_1025(class_243.method_24953(pos)) > 30.25) continue;
            best = Math.max(best, DamageCalculator.crystalDamage(target, pos.method_10062(), false, false));
        }
        return best;
    }

    private boolean hasCrystalRoom(class_2338 base) {
        class_2338 above = base.method_10084();
        if (!mc.field_1687.method_22347(above)) return false;
        class_238 room = new class_238(above).method_1012(0, 1, 0);
        for (class_1297 entity : mc.field_1687.method_8335(null, room)) {
            if (entity.method_5805()) return false;
        }
        return true;
    }

    private static boolean isInside(class_1657 target, class_2338 pos) {
        return target.method_5829().method_994(new class_238(pos));
    }
}
