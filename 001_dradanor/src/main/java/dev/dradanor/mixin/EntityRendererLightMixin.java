package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Mansion Mode lamps: raises the light level of entities below level 14 to
 * the lamp light at their position.
 */
@Mixin(net.minecraft.class_897.class)
public class EntityRendererLightMixin {

    @ModifyReturnValue(method = "method_24087", at = @At("RETURN"))
    private int dradanor$mansionLamps(int light, net.minecraft.class_1297 entity, net.minecraft.class_2338 pos) {
        if (dev.dradanor.DradaNor.getModules() == null || light >= 14) {
            return light;
        }
        return Math.max(light, dev.dradanor.DradaNor.getModules()
                .get(dev.dradanor.module.larp.MansionModule.class).lampLight(entity.method_73189()));
    }

    /**
     * Raid actors are never culled.
     */
    @ModifyReturnValue(method = "method_62406", at = @At("RETURN"))
    private boolean dradanor$raidAlwaysDrawn(boolean culled, net.minecraft.class_1297 entity) {
        return culled && (dev.dradanor.DradaNor.getModules() == null
                || !dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.larp.FbiRaidModule.class).isActor(entity));
    }

}
