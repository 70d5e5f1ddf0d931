package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Entity Control: lets mobs be driven by the client.
 */
@Mixin(net.minecraft.class_1308.class)
public abstract class EntityControlMobMixin {

    /**
     * Reports the mob as saddled while Entity Control spoofs saddles.
     */
    @ModifyReturnValue(
            method = "method_66672",
            at = @org.spongepowered.asm.mixin.injection.At("RETURN"),
            require = 0)
    private boolean dradanor$spoofSaddle(boolean original) {
        return original || dev.dradanor.module.movement.EntityControlModule.spoofSaddle();
    }

}
