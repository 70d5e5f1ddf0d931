package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Lets VehicleControl rewrite an entity's movement before it is applied, and lets the boat Boat Noclip
 * drives skip the collisions.
 */
@Mixin(net.minecraft.class_1297.class)
public abstract class EntityControlEntityMixin {

    @ModifyVariable(method = "method_5784", at = @At("HEAD"), argsOnly = true, require = 0)
    private net.minecraft.class_243 dradanor$vehicleMove(net.minecraft.class_243 movement, net.minecraft.class_1313 type) {
        return dev.dradanor.util.VehicleControl.onEntityMove(
                (net.minecraft.class_1297) (Object) this, type, movement);
    }

    @WrapOperation(method = "method_5784", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_1297;method_17835(Lnet/minecraft/class_243;)Lnet/minecraft/class_243;"), require = 0)
    private net.minecraft.class_243 dradanor$boatNoclip(net.minecraft.class_1297 entity, net.minecraft.class_243 movement,
                                                        Operation<net.minecraft.class_243> collide) {
        return dev.dradanor.util.VehicleControl.passesThroughBlocks(entity) ? movement : collide.call(entity, movement);
    }
}
