/*
 * Lets SoundBlockerModule veto a sound at the head of method_4854 on class_1140, before vanilla
 * handles it.
 */
package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.SoundBlockerModule;

import net.minecraft.class_1113;
import net.minecraft.class_1140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1140.class)
public class SoundSystemMixin {

   @Inject(method="method_4854(Lnet/minecraft/class_1113;)Lnet/minecraft/class_1140$class_11518;", at=@At("HEAD"), cancellable=true)
   private void dradanor$soundBlocker(class_1113 sound, CallbackInfoReturnable<class_1140.class_11518> cir) {
      // Modules may not be loaded yet.
      if (DradaNor.getModules() != null
            && DradaNor.getModules().get(SoundBlockerModule.class).shouldBlock(sound.method_4775())) {
         // The sound's method_4775 value was reported as blocked, so the method returns this fixed
         // constant at once and its body never runs.
         cir.setReturnValue(class_1140.class_11518.field_60956);
      }
   }
}
