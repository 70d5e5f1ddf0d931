/*
 * Brackets first-person hand and held-item rendering by calling AstralArmorModule.beginFirstPerson
 * at the head of the renderer method and AstralArmorModule.end at each of its returns.
 */
package dev.dradanor.mixin;

import dev.dradanor.module.effects.AstralArmorModule;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public class AstralHandsMixin {

    /**
     * Both method names are listed with require = 0, so the hook applies to whichever of the two
     * exists and does not fail when neither matches.
     */
    @Inject(method = {"renderHandsWithItems", "submitHandsWithItems"}, at = @At("HEAD"), require = 0)
    private void dradanor$astralBegin(CallbackInfo ci) {
        AstralArmorModule.beginFirstPerson();
    }

    @Inject(method = {"renderHandsWithItems", "submitHandsWithItems"}, at = @At("RETURN"), require = 0)
    private void dradanor$astralEnd(CallbackInfo ci) {
        AstralArmorModule.end();
    }
}
