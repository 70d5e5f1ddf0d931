/*
 * Lets PotionSaverModule stop an effect instance from advancing. At the head of method_5588 it
 * asks the module whether this instance's effect entry should freeze. If so, it cancels the call,
 * so nothing in that method runs for this instance on that call.
 */
package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.PotionSaverModule;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1293.class)
public class StatusEffectInstanceMixin {

    /**
     * Shadowed so the injector can pass this instance's own effect holder to shouldFreeze.
     */
    @Shadow @Final private class_6880<class_1291> field_5896;

    @Inject(method = "method_5588", at = @At("HEAD"), cancellable = true)
    private void dradanor$potionSaver(CallbackInfo ci) {
        // Modules may not be loaded yet.
        if (DradaNor.getModules() != null
                && DradaNor.getModules().get(PotionSaverModule.class).shouldFreeze(this.field_5896)) {
            ci.cancel();
        }
    }
}
