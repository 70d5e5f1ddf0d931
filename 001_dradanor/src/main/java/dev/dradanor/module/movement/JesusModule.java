package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_10255;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_4985;

/**
 * Walks on water and lava.
 *
 * <p>Liquids are treated as a solid collision box, so the player simply walks on them.</p>
 */
public class JesusModule extends dev.dradanor.module.Module {

    public JesusModule() {
        super("Jesus", "Walk on water and lava", Category.RAGE);
    }

    public enum Mode { SOLID, IGNORE }

    private final EnumSetting<Mode> waterMode = add(new EnumSetting<>(
            "Water", "Solid walks on water, Ignore swims as normal", Mode.SOLID));
    private final BoolSetting dipIfBurning = (BoolSetting) add(new BoolSetting("Dip If Burning",
            "Fall into water to put yourself out", true))
            .visibleWhen(() -> waterMode.is(Mode.SOLID));
    private final BoolSetting dipOnSneakWater = (BoolSetting) add(new BoolSetting("Dip On Sneak Water",
            "Sneak to go into water", true))
            .visibleWhen(() -> waterMode.is(Mode.SOLID));
    private final BoolSetting dipOnFallWater = (BoolSetting) add(new BoolSetting("Dip On Fall Water",
            "Fall into water from high up to cancel fall damage", true))
            .visibleWhen(() -> waterMode.is(Mode.SOLID));
    private final NumberSetting dipFallHeightWater = (NumberSetting) add(new NumberSetting("Fall Height Water",
            "Fall distance to dip into water from", 4, 1, 20, 1))
            .visibleWhen(() -> waterMode.is(Mode.SOLID) && dipOnFallWater.get());

    private final EnumSetting<Mode> lavaMode = add(new EnumSetting<>(
            "Lava", "Solid walks on lava, Ignore falls in", Mode.SOLID));
    private final BoolSetting dipIfFireResistant = (BoolSetting) add(new BoolSetting("Dip If Fire Resistant",
            "Let yourself into lava with enough Fire Resistance", false))
            .visibleWhen(() -> lavaMode.is(Mode.SOLID));
    private final BoolSetting dipOnSneakLava = (BoolSetting) add(new BoolSetting("Dip On Sneak Lava",
            "Sneak to go into lava, only when it's safe", true))
            .visibleWhen(() -> lavaMode.is(Mode.SOLID));
    private final BoolSetting dipOnFallLava = (BoolSetting) add(new BoolSetting("Dip On Fall Lava",
            "Fall into lava from high up, only when it's safe", true))
            .visibleWhen(() -> lavaMode.is(Mode.SOLID));
    private final NumberSetting dipFallHeightLava = (NumberSetting) add(new NumberSetting("Fall Height Lava",
            "Fall distance to dip into lava from", 4, 1, 20, 1))
            .visibleWhen(() -> lavaMode.is(Mode.SOLID) && dipOnFallLava.get());

    //ticks since the moving entity last touched a liquid
    private int ascending = 10;

    @Override
    public void onTick() {
        if (mc.field_1724.method_5681()) return;
        if (mc.field_1724.method_5799() && !waterSolid()) return;
        if (mc.field_1724.method_5771() && !lavaSolid()) return;

        class_1297 moving = mc.field_1724.method_5765() ? mc.field_1724.method_5854() : mc.field_1724;
        if (!moving.method_5799() && !moving.method_5771()) {
            class_2680 below = mc.field_1687.method_8320(moving.method_24515().method_10074());
            boolean liquidBelow = below.method_27852(class_2246.field_10382) || below.method_27852(class_2246.field_10164)
                    || below.method_28500(class_2741.field_12508).orElse(false);
            if (ascending == 0) {
                setVerticalSpeed(moving, ASCEND_SPEED);
            } else if (ascending == 1 && liquidBelow) {
                setVerticalSpeed(moving, 0);
            }
            ascending++;
        } else {
            setVerticalSpeed(moving, ASCEND_SPEED);
            ascending = 0;
        }
    }

    /** Whether a liquid at the given block should behave as a solid collision box. */
    public boolean isSolid(class_2680 state, class_2338 pos) {
        if (!isEnabled() || mc.field_1724 == null || mc.field_1724.method_5681()) return false;
        class_3610 fluid = state.method_26227();
        if (fluid.method_15769()) return false;
        if (fluid.method_15767(class_3486.field_15517)) {
            return !mc.field_1724.method_5799() && waterSolid()
                    && pos.method_10264() <= mc.field_1724.method_23318() - 1;
        }
        if (fluid.method_15767(class_3486.field_15518)) {
            return !mc.field_1724.method_5771() && lavaSolid()
                    && (lavaDangerous() || pos.method_10264() <= mc.field_1724.method_23318() - 1);
        }
        return false;
    }

    private boolean waterSolid() {
        if (mc.field_1724.method_7325() || mc.field_1724.method_31549().field_7479) return false;
        if (mc.field_1724.method_5854() instanceof class_10255) return false;
        if (dipIfBurning.get() && mc.field_1724.method_5809()) return false;
        if (dipOnSneakWater.get() && mc.field_1690.field_1832.method_1434()) return false;
        if (dipOnFallWater.get() && mc.field_1724.field_6017 > dipFallHeightWater.get()) return false;
        return waterMode.is(Mode.SOLID);
    }

    private boolean lavaSolid() {
        if (mc.field_1724.method_7325() || mc.field_1724.method_31549().field_7479) return false;
        if (mc.field_1724.method_5854() instanceof class_4985) return false;
        if (lavaDangerous() && lavaMode.is(Mode.SOLID)) return true;
        if (dipOnSneakLava.get() && mc.field_1690.field_1832.method_1434()) return false;
        if (dipOnFallLava.get() && mc.field_1724.field_6017 > dipFallHeightLava.get()) return false;
        return lavaMode.is(Mode.SOLID);
    }

    private boolean lavaDangerous() {
        if (!dipIfFireResistant.get()) return true;
        class_1293 fire = mc.field_1724.method_6112(class_1294.field_5918);
        return fire == null || fire.method_5584() <= 300;
    }

    private static final double ASCEND_SPEED = 0.11;

    /**
     * Sets the vertical motion without touching the horizontal components.
     */
    private static void setVerticalSpeed(class_1297 entity, double y) {
        class_243 velocity = entity.method_18798();
        entity.method_18800(velocity.field_1352, y, velocity.field_1350);
    }
}
