package dev.dradanor.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.ItemPhysicsModule;

import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Item Physics: while it is on, a dropped item rests on the ground at its height and turned its way instead of bobbing and spinning. */
@Mixin(ItemEntityRenderer.class)
public class ItemPhysicsMixin {

    @ModifyArg(method = "submit", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V"), index = 1)
    private float dradanor$restingHeight(float height, @Local(argsOnly = true) ItemEntityRenderState state) {
        ItemPhysicsModule physics = dradanor$physics();
        return physics == null ? height : physics.restingHeight(state.modelBox);
    }

    @ModifyArg(method = "submit", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;mulPose(Lorg/joml/Quaternionf;)V"))
    private Quaternionf dradanor$rotation(Quaternionf spin, @Local(argsOnly = true) ItemEntityRenderState state) {
        ItemPhysicsModule physics = dradanor$physics();
        return physics == null ? spin : physics.rotation(state.modelBox, state.bobOffset);
    }

    @Unique
    private static ItemPhysicsModule dradanor$physics() {
        return DradaNor.isEnabled(ItemPhysicsModule.class) ? DradaNor.getModules().get(ItemPhysicsModule.class) : null;
    }
}
