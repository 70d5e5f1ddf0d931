/*
 * Filters and rewrites the render type of SubmitNodeCollection.submitModel and submitModelPart at
 * their head. A call whose render type AstralArmorModule.hides reports is cancelled. The render
 * type argument is replaced with AstralArmorModule.swap's result.
 */
package dev.dradanor.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.dradanor.module.effects.AstralArmorModule;

import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SubmitNodeCollection.class)
public class VoidSubmitMixin {

    @Inject(method = "submitModel", at = @At("HEAD"), cancellable = true)
    private void dradanor$hideTrim(CallbackInfo ci, @Local(argsOnly = true) RenderType type) {
        // Cancelling at HEAD means nothing from this call is recorded at all, rather than being
        // drawn with another type.
        if (AstralArmorModule.hides(type)) ci.cancel();
    }

    @ModifyVariable(method = "submitModel", at = @At("HEAD"), argsOnly = true)
    private RenderType dradanor$voidModel(RenderType type) {
        return AstralArmorModule.swap(type);
    }

    /**
     * The submitModelPart hooks use require = 0, so they are skipped without error where that
     * method cannot be matched.
     */
    @Inject(method = "submitModelPart", at = @At("HEAD"), cancellable = true, require = 0)
    private void dradanor$hideTrimPart(CallbackInfo ci, @Local(argsOnly = true) RenderType type) {
        if (AstralArmorModule.hides(type)) ci.cancel();
    }

    @ModifyVariable(method = "submitModelPart", at = @At("HEAD"), argsOnly = true, require = 0)
    private RenderType dradanor$voidModelPart(RenderType type) {
        return AstralArmorModule.swap(type);
    }
}
