package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Mixin(net.minecraft.class_757.class)
public class GameRendererMixin {

    @Inject(method = "method_3192", at = @At("TAIL"))
    private void dradanor$worldGui(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        dev.dradanor.gui.WorldGui.renderPass();
        dev.dradanor.module.larp.LaptopWorld.renderPass();
    }

    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true, require = 0)
    private void dradanor$raidHand(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (dev.dradanor.DradaNor.getModules() != null
                && dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.larp.FbiRaidModule.class).hidesHand()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3188", at = @At("HEAD"), cancellable = true)
    private void dradanor$lowPower(net.minecraft.class_9779 tickCounter, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (dev.dradanor.module.combat.BodyguardModule.lowPower()) {
            ci.cancel();
        }
    }

    @ModifyReturnValue(method = "method_3196", at = @At("RETURN"))
    private float dradanor$zoom(float fov, @Local(argsOnly = true) boolean changingFov) {
        if (changingFov) {
            fov = dev.dradanor.module.render.CustomFovModule.apply(fov);
        }
        return dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.utility.ZoomModule.class).modifyFov(fov);
    }

    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void dradanor$noHurtCam(net.minecraft.class_4587 matrices, float tickProgress, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.utility.NoRenderModule.class).hurtCam()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3189", at = @At("HEAD"), cancellable = true)
    private void dradanor$hideTotem(net.minecraft.class_1799 floatingItem, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        if (floatingItem.method_31574(net.minecraft.class_1802.field_8288)
                && dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.render.TotemAnimationModule.class).hide()) {
            ci.cancel();
        }
    }
}
