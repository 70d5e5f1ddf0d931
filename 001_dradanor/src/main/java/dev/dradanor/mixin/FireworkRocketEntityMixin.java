package dev.dradanor.mixin;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Our own boost rockets are discarded on any hit and once past their lifetime
 * instead of going through the vanilla hit handling.
 */
@Mixin(net.minecraft.class_1671.class)
public class FireworkRocketEntityMixin {
    @org.spongepowered.asm.mixin.Shadow
    private int field_7613;
    @org.spongepowered.asm.mixin.Shadow
    private int field_7612;

    @org.spongepowered.asm.mixin.injection.Inject(method = "method_5773", at = @org.spongepowered.asm.mixin.injection.At("TAIL"))
    private void dradanor$expire(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (dradanor$isBoost() && this.field_7613 > this.field_7612) {
            ((net.minecraft.class_1671) (Object) this).method_31472();
        }
    }

    @org.spongepowered.asm.mixin.injection.Inject(method = "method_7454", at = @org.spongepowered.asm.mixin.injection.At("HEAD"), cancellable = true)
    private void dradanor$onEntityHit(net.minecraft.class_3966 hit, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (!dradanor$isBoost()) return;
        ((net.minecraft.class_1671) (Object) this).method_31472();
        ci.cancel();
    }

    @org.spongepowered.asm.mixin.injection.Inject(method = "method_24920", at = @org.spongepowered.asm.mixin.injection.At("HEAD"), cancellable = true)
    private void dradanor$onBlockHit(net.minecraft.class_3965 hit, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (!dradanor$isBoost()) return;
        ((net.minecraft.class_1671) (Object) this).method_31472();
        ci.cancel();
    }

    @org.spongepowered.asm.mixin.Unique
    private boolean dradanor$isBoost() {
        return dev.dradanor.DradaNor.getModules() != null
                && (dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.movement.ElytraBoostModule.class)
                .isOurFirework((net.minecraft.class_1671) (Object) this)
                || dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.utility.ServerLarpModule.class)
                .isOurRocket((net.minecraft.class_1671) (Object) this));
    }
}
