package dev.dradanor.mixin;

import dev.dradanor.module.movement.BoatNoclipModule;
import dev.dradanor.module.movement.NoClipModule;

import net.minecraft.class_1657;
import net.minecraft.class_2680;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Drops the in-wall overlay while the player clips through blocks.
@Mixin(class_4603.class)
public abstract class BoatNoclipOverlayMixin {
    @Inject(method = "method_24225", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dradanor$noWallOverlay(class_1657 player, CallbackInfoReturnable<class_2680> cir) {
        if (!BoatNoclipModule.hidesWallOverlay(player) && !NoClipModule.clips(player)) return;

        cir.setReturnValue(null);
    }
}
