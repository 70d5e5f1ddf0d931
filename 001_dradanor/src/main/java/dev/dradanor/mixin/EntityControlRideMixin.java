package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Entity Control: reports a fully charged mount jump while max jump is on.
 */
@Mixin(net.minecraft.class_746.class)
public abstract class EntityControlRideMixin {

    @ModifyReturnValue(
            method = "method_3151",
            at = @org.spongepowered.asm.mixin.injection.At("RETURN"),
            require = 0)
    private float dradanor$maxJump(float original) {
        return dev.dradanor.module.movement.EntityControlModule.maxJump() ? 1.0f : original;
    }
}
