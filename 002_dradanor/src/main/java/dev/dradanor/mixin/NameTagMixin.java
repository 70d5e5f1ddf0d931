package dev.dradanor.mixin;

import dev.dradanor.module.utility.NameProtectModule;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public class NameTagMixin {

    /** The name tag over an entity shows names as Larp As and Name Protect say. */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void dradanor$nameTag(LivingEntity entity, LivingEntityRenderState state, float partialTick, CallbackInfo ci) {
        state.nameTag = NameProtectModule.shown(state.nameTag);
    }
}
