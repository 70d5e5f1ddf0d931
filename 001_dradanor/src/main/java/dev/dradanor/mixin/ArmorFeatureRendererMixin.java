package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.FurryModule;
import dev.dradanor.module.render.PlayerModelModule;
import dev.dradanor.module.utility.NoRenderModule;

import net.minecraft.class_10034;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_970.class)
public class ArmorFeatureRendererMixin {
    @Inject(
        method = "method_17157(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10034;FF)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void dradanor$hideArmor(class_4587 matrices, class_11659 queue, int light, class_10034 state, float yaw, float pitch, CallbackInfo ci) {
        if (DradaNor.getModules() == null) return;
        if (!((Object) state instanceof class_10055 player)) return;

        if (DradaNor.getModules().get(NoRenderModule.class).playerArmor()
            || DradaNor.getModules().get(FurryModule.class).hidesArmor(player)
            || DradaNor.getModules().get(PlayerModelModule.class).replaces(player)) ci.cancel();
    }
}
