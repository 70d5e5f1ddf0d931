/*
 * Rewrites two arguments of SubmitNodeCollection.submitItem before its body runs. The foil type
 * becomes NONE while AstralArmorModule.itemScoped is true, which removes the glint. The item quads
 * are replaced by AstralItemQuads.swap's result.
 */
package dev.dradanor.mixin;

import dev.dradanor.module.effects.AstralArmorModule;
import dev.dradanor.util.AstralItemQuads;

import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.geometry.ItemQuads;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(SubmitNodeCollection.class)
public class AstralItemSubmitMixin {

    @ModifyVariable(method = "submitItem", at = @At("HEAD"), argsOnly = true)
    private ItemStackRenderState.FoilType dradanor$astralNoGlint(ItemStackRenderState.FoilType foil) {
        return AstralArmorModule.itemScoped() ? ItemStackRenderState.FoilType.NONE : foil;
    }

    @ModifyVariable(method = "submitItem", at = @At("HEAD"), argsOnly = true)
    private ItemQuads dradanor$astralItem(ItemQuads quads) {
        // Unlike the foil hook, this one has no scope check here, so swap runs on every submitItem
        // call and its result always replaces the argument.
        return AstralItemQuads.swap(quads);
    }
}
