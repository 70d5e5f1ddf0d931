package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.dradanor.DradaNor;
import dev.dradanor.module.movement.AvoidModule;
import dev.dradanor.module.movement.JesusModule;
import dev.dradanor.module.render.NoBlockRotationModule;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Avoid and Jesus turn the collision shape into a full cube for the local player
// (Jesus also for the player's vehicle).
@Mixin(class_4970.class_4971.class)
public abstract class AbstractBlockStateMixin {
    @ModifyReturnValue(
        method = "method_26194(Lnet/minecraft/class_1922;Lnet/minecraft/class_2338;Lnet/minecraft/class_3726;)Lnet/minecraft/class_265;",
        at = @At("RETURN")
    )
    private class_265 dradanor$avoid(class_265 shape, @Local(argsOnly = true) class_3726 context) {
        if (!(context instanceof class_3727 entityContext)) return shape;
        if (!DradaNor.isEnabled(AvoidModule.class)) return shape;
        if (entityContext.method_32480() != class_310.method_1551().field_1724) return shape;

        class_2680 state = (class_2680) (Object) this;
        return DradaNor.getModules().get(AvoidModule.class).shouldBlock(state) ? class_259.method_1077() : shape;
    }

    @ModifyReturnValue(
        method = "method_26194(Lnet/minecraft/class_1922;Lnet/minecraft/class_2338;Lnet/minecraft/class_3726;)Lnet/minecraft/class_265;",
        at = @At("RETURN")
    )
    private class_265 dradanor$jesus(class_265 shape, @Local(argsOnly = true) class_2338 pos, @Local(argsOnly = true) class_3726 context) {
        if (!(context instanceof class_3727 entityContext)) return shape;
        if (!DradaNor.isEnabled(JesusModule.class)) return shape;

        class_310 mc = class_310.method_1551();
        class_1297 entity = entityContext.method_32480();
        if (entity == null || mc.field_1724 == null
            || (entity != mc.field_1724 && entity != mc.field_1724.method_5854())) return shape;

        JesusModule jesus = DradaNor.getModules().get(JesusModule.class);
        return jesus.isSolid((class_2680) (Object) this, pos) ? class_259.method_1077() : shape;
    }

    @ModifyReturnValue(
        method = "method_26190(Lnet/minecraft/class_2338;)J",
        at = @At("RETURN")
    )
    private long dradanor$noBlockRotation(long seed) {
        return NoBlockRotationModule.on ? 0L : seed;
    }
}
