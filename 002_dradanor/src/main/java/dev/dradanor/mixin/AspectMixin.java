package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.AspectModule;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(GameRenderer.class)
public class AspectMixin {

    /** The level's projection takes its width-to-height ratio from Aspect while it is on. */
    @ModifyArg(method = "getProjectionMatrix", at = @At(value = "INVOKE", target = "Lorg/joml/Matrix4f;perspective(FFFF)Lorg/joml/Matrix4f;"), index = 1)
    private float dradanor$aspectRatio(float ratio) {
        return DradaNor.getModules() == null ? ratio : DradaNor.getModules().get(AspectModule.class).modifyRatio(ratio);
    }
}
