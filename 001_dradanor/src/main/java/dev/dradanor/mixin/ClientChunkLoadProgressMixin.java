package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.module.combat.BodyguardModule;

import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/class_11653$class_11656")
public class ClientChunkLoadProgressMixin {

    @Shadow @Final private class_746 comp_4468;
    @Shadow @Final private class_638 comp_4469;

    /**
     * In low-power mode the world counts as ready as soon as the chunk the
     * player stands in is loaded.
     */
    @ModifyReturnValue(method = "method_72909", at = @At("RETURN"))
    private boolean dradanor$lowPowerReady(boolean original) {
        if (original || !BodyguardModule.lowPower()) return original;
        class_2338 pos = comp_4468.method_24515();
        return comp_4469.method_2935()
                .method_12123(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }
}
