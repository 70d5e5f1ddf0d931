package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * NoRender: skips rendering the entities the module hides.
 */
@Mixin(net.minecraft.class_898.class)
public class EntityRenderManagerMixin {

    @ModifyReturnValue(method = "method_3950", at = @At("RETURN"))
    private boolean dradanor$noRenderEntities(boolean render, net.minecraft.class_1297 entity) {
        return render
                && (dev.dradanor.DradaNor.getModules() == null
                || !dev.dradanor.DradaNor.getModules().get(dev.dradanor.module.utility.NoRenderModule.class).hidesEntity(entity));
    }

}
