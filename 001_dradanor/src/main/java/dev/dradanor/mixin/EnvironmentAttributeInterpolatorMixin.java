package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(net.minecraft.class_12202.class)
public class EnvironmentAttributeInterpolatorMixin {

    @ModifyReturnValue(method = "method_75689", at = @At("RETURN"))
    private Object dradanor$pinkSky(Object value, net.minecraft.class_12197<?> attribute, float tickProgress) {
        if (dev.dradanor.DradaNor.getModules() == null) return value;

        Object tinted = dev.dradanor.DradaNor.getModules()
                .get(dev.dradanor.module.render.PinkSkyModule.class)
                .modify(attribute, value);
        tinted = dev.dradanor.DradaNor.getModules()
                .get(dev.dradanor.module.effects.AuraSkyModule.class)
                .modify(attribute, tinted);
        return dev.dradanor.DradaNor.getModules()
                .get(dev.dradanor.module.utility.NoRenderModule.class)
                .modify(attribute, tinted);
    }
}
