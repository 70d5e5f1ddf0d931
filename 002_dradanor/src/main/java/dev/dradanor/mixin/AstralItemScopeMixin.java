/*
 * Wraps each ItemStackRenderState.submit call between AstralArmorModule.beginItem at its start and
 * AstralArmorModule.end at its returns.
 */
package dev.dradanor.mixin;

import dev.dradanor.module.effects.AstralArmorModule;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStackRenderState.class)
public class AstralItemScopeMixin {

    @Inject(method = "submit", at = @At("HEAD"))
    private void dradanor$astralBegin(CallbackInfo ci) {
        AstralArmorModule.beginItem();
    }

    /**
     * RETURN matches each return instruction, so every normal exit from submit closes the scope
     * opened above.
     */
    @Inject(method = "submit", at = @At("RETURN"))
    private void dradanor$astralEnd(CallbackInfo ci) {
        AstralArmorModule.end();
    }
}
