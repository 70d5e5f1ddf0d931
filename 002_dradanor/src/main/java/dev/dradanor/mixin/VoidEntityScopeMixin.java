/*
 * Opens an entity scope in AstralArmorModule for each EntityRenderDispatcher.submit call by
 * passing the entity's render state to beginEntity at the start, and closes it with end at each
 * return.
 */
package dev.dradanor.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dradanor.module.effects.AstralArmorModule;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public class VoidEntityScopeMixin {

    @Inject(method = "submit", at = @At("HEAD"))
    private void dradanor$voidBegin(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack poseStack, SubmitNodeCollector collector, CallbackInfo ci) {
        AstralArmorModule.beginEntity(state);
    }

    @Inject(method = "submit", at = @At("RETURN"))
    private void dradanor$voidEnd(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack poseStack, SubmitNodeCollector collector, CallbackInfo ci) {
        // Ends the scope whatever beginEntity did with the state, so each normally finished submit
        // gets one begin and one end.
        AstralArmorModule.end();
    }
}
