package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.dradanor.DradaNor;
import dev.dradanor.module.movement.AntiKnockBackModule;
import dev.dradanor.module.utility.NoRotateModule;

import java.util.Optional;

import net.minecraft.class_243;
import net.minecraft.class_2626;
import net.minecraft.class_2637;
import net.minecraft.class_2708;
import net.minecraft.class_2743;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {

    @Inject(method = "method_45729", at = @At("HEAD"), cancellable = true)
    private void dradanor$command(String command, CallbackInfo ci) {
        if (DradaNor.getCommands() != null && DradaNor.getCommands().handle(command)) ci.cancel();
    }

    @Inject(method = "method_11136", at = @At("HEAD"))
    private void dradanor$beforeBlockUpdate(class_2626 packet, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (!mc.method_18854() || mc.field_1687 == null) return;
        DradaNor.getModules().onBlockChange(packet.method_11309(), mc.field_1687.method_8320(packet.method_11309()), packet.method_11308());
    }

    @Inject(method = "method_11100", at = @At("HEAD"))
    private void dradanor$beforeChunkDeltaUpdate(class_2637 packet, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (!mc.method_18854() || mc.field_1687 == null) return;
        packet.method_30621((pos, state) -> DradaNor.getModules().onBlockChange(pos.method_10062(), mc.field_1687.method_8320(pos), state));
    }

    @Inject(method = "method_11136", at = @At("TAIL"))
    private void dradanor$onBlockUpdate(class_2626 packet, CallbackInfo ci) {
        DradaNor.getModules().onBlockUpdate(packet.method_11309(), packet.method_11308());
    }

    @Inject(method = "method_11100", at = @At("TAIL"))
    private void dradanor$onChunkDeltaUpdate(class_2637 packet, CallbackInfo ci) {
        packet.method_30621((pos, state) -> DradaNor.getModules().onBlockUpdate(pos.method_10062(), state));
    }

    @ModifyExpressionValue(method = "method_11132", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2743;method_73085()Lnet/minecraft/class_243;"))
    private class_243 dradanor$antiKnockBack(class_243 velocity, @Local(argsOnly = true) class_2743 packet) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || packet.method_11818() != mc.field_1724.method_5628()) return velocity;
        return DradaNor.getModules().get(AntiKnockBackModule.class).modifyVelocity(velocity);
    }

    @ModifyExpressionValue(method = "method_11124", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2664;comp_2884()Ljava/util/Optional;"))
    private Optional<class_243> dradanor$antiExplosionKnockBack(Optional<class_243> knockback) {
        AntiKnockBackModule module = DradaNor.getModules().get(AntiKnockBackModule.class);
        return knockback.map(module::modifyExplosion);
    }

    @Inject(method = "method_11157", at = @At("HEAD"))
    private void dradanor$beforePositionLook(class_2708 packet, CallbackInfo ci) {
        if (class_310.method_1551().method_18854()) DradaNor.getModules().get(NoRotateModule.class).beforeServerRotation();
    }

    @Inject(method = "method_11157", at = @At("RETURN"))
    private void dradanor$afterPositionLook(class_2708 packet, CallbackInfo ci) {
        DradaNor.getModules().get(NoRotateModule.class).afterServerRotation();
    }
}
