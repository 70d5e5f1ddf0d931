package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.util.VehicleControl;

import net.minecraft.class_10255;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Ignores the boat's left and right turn inputs while VehicleControl locks
 * boat turning, and lets Boat Noclip drop collisions for the locally driven
 * boat.
 */
@Mixin(class_10255.class)
public abstract class EntityControlBoatMixin {

    @ModifyExpressionValue(
            method = "method_64482",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_10255;field_54444:Z"),
            require = 0)
    private boolean dradanor$inputLeft(boolean original) {
        return original && !VehicleControl.locksBoatTurning((class_10255) (Object) this);
    }

    @ModifyExpressionValue(
            method = "method_64482",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_10255;field_54428:Z"),
            require = 0)
    private boolean dradanor$inputRight(boolean original) {
        return original && !VehicleControl.locksBoatTurning((class_10255) (Object) this);
    }

    /**
     * Boat Noclip: a client-side boat driven by the local player reports no
     * collision; every other boat keeps its original result.
     */
    @ModifyReturnValue(
            method = "method_30949",
            at = @At("RETURN"),
            require = 0)
    private boolean dradanor$noclipCollide(boolean original) {
        if (!original || dev.dradanor.module.movement.BoatNoclipModule.active() == null) {
            return original;
        }
        class_10255 boat = (class_10255) (Object) this;
        return !boat.method_73183().method_8608() || boat.method_5642() != class_310.method_1551().field_1724;
    }
}
