/*
 * Both hooks go through CustomGlintModule.active(): a null result leaves vanilla's value
 * untouched, otherwise the module supplies the scale or the time. Because each hook is optional,
 * either one can fail to apply on its own without breaking the other.
 */
package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.dradanor.module.render.CustomGlintModule;

import net.minecraft.class_12250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * CustomGlint: changes the enchantment glint pattern scale and the clock that
 * drives its animation. Both injections are optional (require = 0).
 */
@Mixin(class_12250.class)
public abstract class CustomGlintMixin {

    @ModifyVariable(
            method = "method_76031",
            at = @At("HEAD"),
            argsOnly = true, require = 0)
    private static float dradanor$patternScale(float scale) {
        CustomGlintModule module =
                CustomGlintModule.active();
        // The scale is multiplied, not replaced; for example, 8.0 with a multiplier of 0.5 gives
        // 4.0.
        return module == null ? scale : scale * module.uvScaleMultiplier();
    }

    @ModifyExpressionValue(
            method = "method_76031",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_156;method_658()J"),
            require = 0)
    private static long dradanor$clock(long millis) {
        CustomGlintModule module =
                CustomGlintModule.active();
        // Replaces the long returned by class_156.method_658, so the module can slow, speed up or
        // hold the animation clock.
        return module == null ? millis : module.glintMillis(millis);
    }
}
