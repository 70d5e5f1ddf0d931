/*
 * Hands each render type returned by RenderTypes.armorTrim to AstralArmorModule.markTrim, and
 * leaves the returned value unchanged.
 */
package dev.dradanor.mixin;

import dev.dradanor.module.effects.AstralArmorModule;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RenderTypes.class)
public class AstralTrimMixin {

    /**
     * With require = 0, a missing armorTrim target does not fail startup; markTrim is then never
     * called from here.
     */
    @Inject(method = "armorTrim", at = @At("RETURN"), require = 0)
    private static void dradanor$trim(CallbackInfoReturnable<RenderType> cir) {
        AstralArmorModule.markTrim(cir.getReturnValue());
    }
}
