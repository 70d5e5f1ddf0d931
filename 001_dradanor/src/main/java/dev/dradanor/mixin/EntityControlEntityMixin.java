package dev.dradanor.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Lets VehicleControl rewrite an entity's movement before it is applied.
 */
@Mixin(net.minecraft.class_1297.class)
public abstract class EntityControlEntityMixin {

    @ModifyVariable(method = "method_5784", at = @At("HEAD"), argsOnly = true, require = 0)
    private net.minecraft.class_243 dradanor$vehicleMove(net.minecraft.class_243 movement, net.minecraft.class_1313 type) {
        return dev.dradanor.util.VehicleControl.onEntityMove(
                (net.minecraft.class_1297) (Object) this, type, movement);
    }
}
