package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.combat.BodyguardModule;

import net.minecraft.class_2720;
import net.minecraft.class_642;
import net.minecraft.class_8673;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8673.class)
public abstract class ClientCommonPacketListenerMixin {

    @Shadow
    @Final
    protected class_642 field_45590;

    // Enable the server's resource pack policy before the pack request is handled,
    // when the bodyguard accepts packs.
    @Inject(method = "method_52784", at = @At("HEAD"))
    private void dradanor$guardAcceptsPacks(class_2720 packet, CallbackInfo ci) {
        if (field_45590 == null || !DradaNor.getModules().get(BodyguardModule.class).acceptsPacks()) return;
        field_45590.method_2995(class_642.class_643.field_3768);
    }
}
