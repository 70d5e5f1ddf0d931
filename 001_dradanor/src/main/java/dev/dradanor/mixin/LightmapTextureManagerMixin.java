package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.FullBrightModule;

import net.minecraft.class_1309;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Drives FullBright lightmap override from the existing night-vision render path. */
@Mixin(class_765.class)
public class LightmapTextureManagerMixin {
    private static final String UPDATE = "updateLightTexture";
    private static final String NIGHT_VISION_SCALE = "Lnet/minecraft/client/renderer/GameRenderer;getNightVisionScale(Lnet/minecraft/world/entity/LivingEntity;F)F";

    @ModifyExpressionValue(method = "method_3313",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_746;method_6059(Lnet/minecraft/class_6880;)Z",
                    ordinal = 0),
            require = 0)
    private boolean dradanor$fullBrightEffect(boolean hasNightVision) {
        return hasNightVision || DradaNor.isEnabled(FullBrightModule.class);
    }

    @WrapOperation(method = "method_3313",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_3174(Lnet/minecraft/class_1309;F)F"),
            require = 0)
    private float dradanor$fullBrightStrength(class_1309 entity, float tickProgress,
                                                Operation<Float> original) {
        // Full night-vision strength while FullBright is on, whatever the potion state.
        return DradaNor.isEnabled(FullBrightModule.class) ? 1f : original.call(entity, tickProgress);
    }
}
