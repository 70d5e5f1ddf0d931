/*
 * Brackets each class_989.method_4192 call with HeldBlades.begin at HEAD and HeldBlades.end at
 * RETURN. begin receives the render state's field_53528, the arm, the stack and false, where
 * HeldItemRendererMixin passes true for the same argument.
 */
package dev.dradanor.mixin;

import dev.dradanor.util.HeldBlades;

import net.minecraft.class_10055;
import net.minecraft.class_10426;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// opens the blade window around the held item rendered by the item in hand layer.
@Mixin(class_989.class)
public class ItemInHandLayerMixin {

    @Inject(method = "method_4192", at = @At("HEAD"))
    private void dradanor$bladeBegin(class_10426 state, class_10444 item, class_1799 stack, class_1306 arm,
                                       class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        // only player render states are tracked.
        if (!(state instanceof class_10055 avatar)) {
            // For states that are not class_10055 no begin happens, yet dradanor$bladeEnd still
            // runs at RETURN, so HeldBlades.end is called for those states without a preceding
            // begin.
            return;
        }

        HeldBlades.begin(avatar.field_53528, arm, stack, false);
    }

    @Inject(method = "method_4192", at = @At("RETURN"))
    private void dradanor$bladeEnd(class_10426 state, class_10444 item, class_1799 stack, class_1306 arm,
                                     class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        HeldBlades.end();
    }

}
