package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.module.client.NoInvLeakModule;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets No Inv Leak replace the equipment stack a living entity reports, so the rendered item
 * can differ from the real one.
 */
@Mixin(class_1309.class)
public abstract class NoInvLeakEquipmentMixin {

    @ModifyReturnValue(method = "method_6118", at = @At("RETURN"), require = 0)
    private class_1799 dradanor$bareItem(class_1799 original) {
        return NoInvLeakModule.modelItem((class_1309) (Object) this, original);
    }
}
