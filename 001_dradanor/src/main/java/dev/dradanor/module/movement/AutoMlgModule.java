package dev.dradanor.module.movement;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Rotation;

import net.minecraft.class_1268;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_746;

public class AutoMlgModule extends dev.dradanor.module.Module {

    private final NumberSetting minFall = add(new NumberSetting(
            "Min Fall", "Only for falls of at least this many blocks", 5.0, 3.0, 30.0, 0.5));
    private final BoolSetting pickUp = add(new BoolSetting("Pick Up", "Scoop the water back up after landing", true));
    private final BoolSetting switchBack = add(new BoolSetting("Switch Back", "Go back to the slot you were holding", true));

    private class_2338 placed;
    private int previousSlot = -1;
    private int pickupIn;

    public AutoMlgModule() {
        super("Auto MLG", "Place water below you before a long fall lands", Category.BASIC);
    }

    @Override
    protected void onDisable() {
        placed = null;
        previousSlot = -1;
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1761 == null) return;
        class_746 p = mc.field_1724;

        // Once water is down, ticks only handle the pickup until finish clears the state.
        if (placed != null) {
            // Wait for the landing, then pick the water back up.
            if (!p.method_24828() && !p.method_5799()) return;
            // pickupIn starts at 4 and only counts down once landed or in water, so the scoop
            // comes on the fourth such tick. finish runs whether or not the bucket could be used,
            // so the state always clears.
            if (pickUp.get() && --pickupIn <= 0) {
                if (p.method_6047().method_31574(class_1802.field_8550) && mc.field_1687.method_8316(placed).method_15771()) {
                    use(class_243.method_24953(placed));
                }
                finish();
            } else if (!pickUp.get()) finish();
            return;
        }

        if (p.method_24828() || p.method_6128() || p.method_31549().field_7479 || p.method_5799()) return;
        // The 1 block margin starts early because the fall continues before landing: a Min Fall of
        // 5 acts from 4.
        if (p.field_6017 < minFall.get() - 1) return;
        // Only when falling faster than 0.5 blocks per tick.
        if (p.method_18798().field_1351 > -0.5) return;

        // Ray down a few blocks to find the ground to place on.
        class_243 from = p.method_73189();
        // Casts 6 blocks straight down from the player's position.
        class_3965 ground = mc.field_1687.method_17742(new class_3959(
                from, from.method_1031(0, -6, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1347, p));
        if (ground.method_17783() != class_239.class_240.field_1332) return;
        // The hit point must be within reach, less 0.3, of the eyes.
        if (p.method_33571().method_1022(ground.method_17784()) > p.method_55754() - 0.3) return;
        // The hit block must hold no fluid already.
        if (!mc.field_1687.method_8316(ground.method_17777()).method_15769()) return;

        // The water goes on top of the block the ray hit.
        int slot = InventoryUtil.findHotbar(s -> s.method_31574(class_1802.field_8705));
        if (slot < 0) return;

        // Saved before switching so finish can restore it.
        previousSlot = p.method_31548().method_67532();
        InventoryUtil.select(slot);
        use(ground.method_17784());
        // Remembers the block above the hit, where the water lands, for the pickup.
        placed = ground.method_17777().method_10084();
        pickupIn = 4;
    }

    /** Right-click from the current eye position, looking straight at {@code at}, then restore the rotation. */
    private void use(class_243 at) {
        class_746 p = mc.field_1724;
        float yaw = p.method_36454(), pitch = p.method_36455();
        Rotation r = Rotation.between(p.method_33571(), at);
        p.method_36456(r.yaw());
        p.method_36457(r.pitch());
        // The rotation is restored on the same tick, so only this use sees the aimed angle.
        mc.field_1761.method_2919(p, class_1268.field_5808);
        p.method_6104(class_1268.field_5808);
        p.method_36456(yaw);
        p.method_36457(pitch);
    }

    private void finish() {
        if (switchBack.get() && previousSlot >= 0) InventoryUtil.select(previousSlot);
        placed = null;
        previousSlot = -1;
    }
}
