package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.movement.ElytraFreezeModule;
import dev.dradanor.module.movement.ElytraPlusModule;
import dev.dradanor.module.movement.HighJumpModule;
import dev.dradanor.module.movement.LevitationControlModule;
import dev.dradanor.module.render.SwingAnimationsModule;
import dev.dradanor.module.utility.AutoMoanModule;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Living-entity hooks: damage events for BodyGuard and Auto Moan, plus the local player's
 * jump yaw, elytra velocity, levitation control, jump height and swing duration.
 */
@Mixin(class_1309.class)
public class LivingEntityMixin {

    /** Fires for every damaged living entity; the subscribers filter for themselves. */
    @Inject(method = "method_48922", at = @At("HEAD"))
    private void dradanor$bodyguardDamage(class_1282 source, CallbackInfo ci) {
        if (DradaNor.getModules() == null) return;
        DradaNor.getModules().get(BodyguardModule.class).onDamaged((class_1309) (Object) this, source);
        DradaNor.getModules().get(AutoMoanModule.class).onDamaged((class_1309) (Object) this, source);
    }

    /**
     * The jump reads the client yaw; while move-fix is active the jump is computed with the
     * server-side yaw instead, so it matches the rotation the server sees.
     */
    @ModifyExpressionValue(method = "method_6043",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_36454()F"))
    private float dradanor$moveFixJumpYaw(float yaw) {
        if ((Object) this != class_310.method_1551().field_1724 || DradaNor.getRotations() == null) return yaw;
        return DradaNor.getRotations().isMoveFixActive()
                ? DradaNor.getRotations().getServerYaw() : yaw;
    }

    /** Runs the local player's glide velocity through ElytraPlus, then ElytraFreeze. */
    @ModifyExpressionValue(method = "method_61417",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_61430(Lnet/minecraft/class_243;)Lnet/minecraft/class_243;"))
    private class_243 dradanor$elytraVelocity(class_243 velocity) {
        if (!isLocalPlayer()) return velocity;
        velocity = DradaNor.getModules().get(ElytraPlusModule.class).modifyGliding(velocity);
        return DradaNor.getModules().get(ElytraFreezeModule.class).modifyGliding(velocity);
    }

    /** After the local player's travel step, lets Levitation Control adjust the result. */
    @Inject(method = "method_61428", at = @At("TAIL"))
    private void dradanor$levitationControl(class_243 movementInput, CallbackInfo ci) {
        if (isLocalPlayer())
            DradaNor.getModules().get(LevitationControlModule.class).afterTravel();
    }

    /** High Jump scales the local player's jump impulse. */
    @ModifyReturnValue(method = "method_56994(F)F", at = @At("RETURN"))
    private float dradanor$highJump(float velocity) {
        if (!isLocalPlayer()) return velocity;
        return velocity * DradaNor.getModules().get(HighJumpModule.class).multiplier();
    }

    /** Swing Animations sets the local player's swing duration. */
    @ModifyReturnValue(method = "method_6028", at = @At("RETURN"))
    private int dradanor$swingDuration(int duration) {
        if (!isLocalPlayer() || !DradaNor.isEnabled(SwingAnimationsModule.class)) return duration;
        return DradaNor.getModules().get(SwingAnimationsModule.class).getDuration();
    }

    private boolean isLocalPlayer() {
        return DradaNor.getModules() != null
                && (Object) this == class_310.method_1551().field_1724;
    }
}
