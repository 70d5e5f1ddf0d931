package dev.dradanor.mixin;

import dev.dradanor.module.render.SwordModelsModule;
import dev.dradanor.util.HeldBlades;

import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the pose of every item render and lets {@code SwordModelsModule} replace it.
 * HEAD+cancellable: when the module draws a replacement, the vanilla render is skipped.
 */
@Mixin(class_10444.class)
public class ItemStackRenderStateMixin {

    @Inject(method = "method_65604", at = @At("HEAD"), cancellable = true)
    private void dradanor$bladePose(class_4587 matrices, class_11659 queue, int light, int overlay,
            int outline, CallbackInfo ci) {
        HeldBlades.capture(matrices);
        if (SwordModelsModule.replace(matrices, queue, light)) {
            ci.cancel();
        }
    }
}
