/*
 * Adjusts class_4603 overlay rendering. A hook placed right after a method_22905 call inside
 * method_70939 applies TotemAnimationModule's scale on top of vanilla's, and three static HEAD
 * hooks cancel their target methods when the matching NoRenderModule flag is set.
 */
package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.TotemAnimationModule;
import dev.dradanor.module.utility.NoRenderModule;

import net.minecraft.class_1058;
import net.minecraft.class_11659;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4603.class)
public class InGameOverlayRendererMixin {
    /**
     * shift = AFTER places the extra scale after vanilla's own method_22905 call, and require = 0
     * means nothing is added if that call is not found.
     */
    @Inject(method = "method_70939", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22905(FFF)V", shift = At.Shift.AFTER), require = 0)
    private void dradanor$totemScale(class_4587 matrices, float tickProgress, class_11659 queue, CallbackInfo ci) {
        float scale = DradaNor.getModules().get(TotemAnimationModule.class).getScale();
        // Scales multiply, so a module scale of 2 doubles whatever size vanilla already set;
        // exactly 1.0 skips the call because it would leave the pose unchanged.
        if (scale != 1.0f) {
            matrices.method_22905(scale, scale, scale);
        }
    }

    /**
     * These handlers are static because the methods they target are static, and an injector into a
     * static method must itself be static.
     */
    @Inject(method = "method_23070", at = @At("HEAD"), cancellable = true)
    private static void dradanor$noFire(class_4587 matrices, class_4597 vertexConsumers, class_1058 sprite, CallbackInfo ci) {
        if (DradaNor.getModules().get(NoRenderModule.class).fire()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_23069", at = @At("HEAD"), cancellable = true)
    private static void dradanor$noUnderwater(class_310 client, class_4587 matrices,
                                                class_4597 vertexConsumers, CallbackInfo ci) {
        if (DradaNor.getModules().get(NoRenderModule.class).liquid()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_23068", at = @At("HEAD"), cancellable = true)
    private static void dradanor$noInWall(class_1058 sprite, class_4587 matrices,
                                            class_4597 vertexConsumers, CallbackInfo ci) {
        if (DradaNor.getModules().get(NoRenderModule.class).inWall()) {
            ci.cancel();
        }
    }
}
