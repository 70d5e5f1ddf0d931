package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.dradanor.module.client.NoInvLeakModule;

import net.minecraft.class_10017;
import net.minecraft.class_1309;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The inventory doll's model change.
 */
@Mixin(class_490.class)
public abstract class NoInvLeakModelMixin {

    private static final String FOLLOWS =
            "renderEntityInInventoryFollowsMouse";

    /** Extracts the doll's render state with the bare-model flag set whenever No Inv Leak hides
     *  this entity's model; the flag is always cleared again afterwards. */
    @WrapOperation(method = "method_2486",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_490;method_48472(Lnet/minecraft/class_1309;)Lnet/minecraft/class_10017;"),
            require = 0)
    private static class_10017 dradanor$bareModel(class_1309 entity,
                                                    Operation<class_10017> original) {
        if (!NoInvLeakModule.hidesModelOf(entity)) return original.call(entity);
        NoInvLeakModule.bareModel(true);
        try {
            return original.call(entity);
        } finally {
            NoInvLeakModule.bareModel(false);
        }
    }

}
