package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.combat.LegitAuraModule;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.CinematicCameraModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.HelicopterModule;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.module.render.FreeLookModule;
import dev.dradanor.module.render.NoCameraClipModule;
import dev.dradanor.module.utility.FreeCamModule;
import dev.dradanor.util.FreeLook;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow @Final private Vector3f field_18714;
    @Shadow @Final private Vector3f field_18715;
    @Shadow @Final private Vector3f field_18716;


    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Shadow
    protected abstract void method_19322(class_243 position);

    // Free-look and side-view redirect of the focused entity's yaw/pitch. Optional (require = 0).
    @ModifyExpressionValue(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5705(F)F"), require = 0)
    private float dradanor$freeLookYaw(float original, @Local(argsOnly = true) class_1297 focusedEntity) {
        if (focusedEntity == class_310.method_1551().field_1724 && FreeLook.active()) return FreeLook.yaw();
        if (isFreeLook(focusedEntity)) return DradaNor.getModules().get(FreeLookModule.class).getYaw();
        return isSideView(focusedEntity) ? original - 90 : original;
    }

    @ModifyExpressionValue(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5695(F)F"), require = 0)
    private float dradanor$freeLookPitch(float original, @Local(argsOnly = true) class_1297 focusedEntity) {
        if (focusedEntity == class_310.method_1551().field_1724 && FreeLook.active()) return FreeLook.pitch();
        if (isFreeLook(focusedEntity)) return DradaNor.getModules().get(FreeLookModule.class).getPitch();
        return isSideView(focusedEntity) ? 12f : original;
    }

    // Overrides the camera after vanilla has set its rotation and position.
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void dradanor$freeCam(class_1937 area, class_1297 focusedEntity, boolean thirdPerson,
                            boolean inverseView, float tickProgress, CallbackInfo ci) {
        if (!DradaNor.isEnabled(FreeCamModule.class)) {
            cinematic(tickProgress);
            return;
        }
        FreeCamModule freeCam = DradaNor.getModules().get(FreeCamModule.class);

        method_19325(freeCam.getYaw(), freeCam.getPitch());
        method_19322(freeCam.getPos(tickProgress));
    }

    // Keep the player model rendered while free-cam or a cinematic camera is active.
    @ModifyReturnValue(method = "method_19333", at = @At("RETURN"))
    private boolean dradanor$freeCamThirdPerson(boolean original) {
        return original || DradaNor.isEnabled(FreeCamModule.class)
                || DradaNor.isEnabled(CinematicCameraModule.class)
                || DradaNor.getModules() != null && DradaNor.getModules().get(FbiRaidModule.class).filming();
    }

    private void cinematic(float tickProgress) {
        if (DradaNor.getModules() == null) return;
        DradaNor.getModules().get(ClientSyncModule.class).placeFrame();
        DradaNor.getModules().get(CarsModule.class).placeFrame();
        DradaNor.getModules().get(FbiRaidModule.class).placeFrame();
        CinematicCameraModule.View raid = DradaNor.getModules().get(FbiRaidModule.class).view(tickProgress);
        if (raid != null) {
            method_19325(raid.yaw(), raid.pitch());
            method_19322(raid.pos());
            return;
        }
        // The jet view wins, then the helicopter, then a car.
        CinematicCameraModule.View view = DradaNor.getModules().get(JetModule.class).view(tickProgress);
        Quaternionf jetRotation = DradaNor.getModules().get(JetModule.class).cameraRotation();
        CinematicCameraModule.View heli = DradaNor.getModules().get(HelicopterModule.class).view(tickProgress);
        if (view == null && heli != null) {
            view = heli;
            jetRotation = DradaNor.getModules().get(HelicopterModule.class).cameraRotation();
        }
        CinematicCameraModule.View carCam = DradaNor.getModules().get(CarsModule.class).view(tickProgress);
        if (view == null && carCam != null) {
            view = carCam;
            jetRotation = null;
        }
        if (view != null) {
            method_19325(view.yaw(), view.pitch());
            method_19322(view.pos());
            if (jetRotation != null) {
                // Drive the rotation quaternion and the direction vectors together so the roll is kept.
                ((class_4184) (Object) this).method_23767().set(jetRotation);
                this.field_18714.set(0, 0, -1).rotate(jetRotation);
                this.field_18715.set(0, 1, 0).rotate(jetRotation);
                this.field_18716.set(-1, 0, 0).rotate(jetRotation);
            }
            return;
        }
        view = DradaNor.getModules().get(CinematicCameraModule.class).view(tickProgress);
        if (view == null) {
            // No cinematic view: only lift the vanilla camera for an emote.
            float lift = DradaNor.getModules().get(EmotesModule.class).cameraLift(tickProgress);
            if (lift > 0) method_19322(((class_4184) (Object) this).method_71156().method_1031(0, lift, 0));
            return;
        }
        method_19325(view.yaw(), view.pitch());
        method_19322(view.pos());
    }

    @Inject(method = "method_19318", at = @At("HEAD"), cancellable = true)
    private void dradanor$noCameraClip(float distance, CallbackInfoReturnable<Float> cir) {
        if (DradaNor.isEnabled(NoCameraClipModule.class)) cir.setReturnValue(DradaNor.getModules().get(NoCameraClipModule.class).getDistance());
    }

    private static boolean isSideView(class_1297 focusedEntity) {
        return focusedEntity == class_310.method_1551().field_1724
                && DradaNor.getModules() != null
                && DradaNor.getModules().get(LegitAuraModule.class).sideView();
    }

    private static boolean isFreeLook(class_1297 focusedEntity) {
        return focusedEntity == class_310.method_1551().field_1724
                && DradaNor.isEnabled(FreeLookModule.class);
    }
}
