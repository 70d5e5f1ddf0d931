package dev.dradanor.mixin;

import dev.dradanor.module.world.AntiGhostBlockModule;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_636.class, priority = 1100)
public abstract class AntiGhostBlockGameModeMixin {
    @Shadow
    private int field_3716;

    @Shadow
    public abstract void method_2925();

    // Refuses the break while the module holds it back for this block
    @Inject(method = "method_2899", at = @At("HEAD"), cancellable = true, require = 0)
    private void dradanor$holdBreak(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (AntiGhostBlockModule.holdBreak(pos)) cir.setReturnValue(false);
    }

    @Inject(method = "method_2910", at = @At("HEAD"), cancellable = true, require = 0)
    private void dradanor$waitBeforeStart(class_2338 pos, class_2350 direction, CallbackInfoReturnable<Boolean> cir) {
        if (AntiGhostBlockModule.waiting(pos)) {
            method_2925();
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_2902", at = @At("HEAD"), cancellable = true, require = 0)
    private void dradanor$waitBeforeContinue(class_2338 pos, class_2350 direction, CallbackInfoReturnable<Boolean> cir) {
        if (AntiGhostBlockModule.waiting(pos)) {
            if (field_3716 > 0) field_3716--;
            method_2925();
            cir.setReturnValue(false);
        }
    }
}
