package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.authlib.GameProfile;

import dev.dradanor.DradaNor;
import dev.dradanor.account.SessionSwitch;
import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.utility.FakeFpsModule;
import dev.dradanor.util.FreshProfile;

import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_7853;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Client hooks: the per-frame module callback, the game profile, the reported FPS, and the
 *  user and profile keys while an account switch is active. */
@Mixin(class_310.class)
public class MinecraftClientMixin {

    @Shadow public class_746 field_1724;
    @Shadow public class_638 field_1687;
    @Shadow @Final public class_757 field_1773;
    @Shadow @Final private class_9779.class_9781 field_52750;

    /** Just before the gameRenderer profiler section: runs the modules' frame callback while
     *  in a world. */
    @Inject(method = "method_1523",
            at = @At(value = "INVOKE_STRING",
                    target = "Lnet/minecraft/class_3695;method_15396(Ljava/lang/String;)V",
                    args = "ldc=gameRenderer"))
    private void dradanor$frame(boolean tick, CallbackInfo ci) {
        if (field_1724 == null || field_1687 == null) return;
        if (DradaNor.getModules() == null) return;
        DradaNor.getModules().onFrame();
        if (BodyguardModule.lowPower())
            field_1773.method_3190(field_52750.method_60637(true));
    }

    @Inject(method = "method_53462", at = @At("RETURN"), cancellable = true)
    private void dradanor$freshProfile(CallbackInfoReturnable<GameProfile> cir) {
        cir.setReturnValue(FreshProfile.of(cir.getReturnValue()));
    }

    @ModifyReturnValue(method = "method_47599", at = @At("RETURN"))
    private int dradanor$fakeFps(int fps) {
        return DradaNor.getModules() == null
                ? fps : DradaNor.getModules().get(FakeFpsModule.class).adjust(fps);
    }

    @Inject(method = "method_1548", at = @At("HEAD"), cancellable = true)
    private void dradanor$switchedUser(CallbackInfoReturnable<class_320> cir) {
        if (SessionSwitch.overriding()) cir.setReturnValue(SessionSwitch.activeUser());
    }

    @Inject(method = "method_43590", at = @At("HEAD"), cancellable = true)
    private void dradanor$switchedKeys(CallbackInfoReturnable<class_7853> cir) {
        if (SessionSwitch.overriding()) cir.setReturnValue(class_7853.field_40800);
    }
}
