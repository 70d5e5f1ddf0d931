package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.NoRenderModule;

import net.minecraft.class_2394;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets {@link NoRenderModule} drop particles by their type before they are added. */
@Mixin(class_702.class)
public class ParticleManagerMixin {

    @Inject(
        method = "method_3056(Lnet/minecraft/class_2394;DDDDDD)Lnet/minecraft/class_703;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void dradanor$noRenderParticles(class_2394 parameters, double x, double y, double z,
                                     double velocityX, double velocityY, double velocityZ, CallbackInfoReturnable<class_703> cir) {
        if (DradaNor.getModules() == null) return;
        if (DradaNor.getModules().get(NoRenderModule.class).hidesParticle(parameters.method_10295())) cir.setReturnValue(null);
    }
}
