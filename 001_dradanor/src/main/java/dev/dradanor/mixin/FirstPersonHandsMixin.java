package dev.dradanor.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * No Equip: keeps both hands fully equipped with the player's current items,
 * so no equip animation plays.
 */
@Mixin(net.minecraft.class_759.class)
public class FirstPersonHandsMixin {

    @Shadow
    private float field_4043;
    @Shadow
    private float field_4053;
    @Shadow
    private float field_4052;
    @Shadow
    private float field_4051;
    @Shadow
    private net.minecraft.class_1799 field_4047;
    @Shadow
    private net.minecraft.class_1799 field_4048;

    @org.spongepowered.asm.mixin.injection.Inject(method = "method_3220", at = @org.spongepowered.asm.mixin.injection.At("TAIL"))
    private void dradanor$noEquip(CallbackInfo ci) {
        if (dev.dradanor.DradaNor.getModules() == null
                || !dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.render.SwingAnimationsModule.class).noEquip()) {
            return;
        }

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }

        field_4047 = mc.field_1724.method_6047();
        field_4048 = mc.field_1724.method_6079();
        field_4043 = 1.0f;
        field_4053 = 1.0f;
        field_4052 = 1.0f;
        field_4051 = 1.0f;
    }
}
