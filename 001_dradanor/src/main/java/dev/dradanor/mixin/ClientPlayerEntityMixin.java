/*
 * Runs the module system and the rotation manager at fixed points in the local player's tick, and
 * changes several vanilla checks. Each tick, the head of method_5773 runs FreeLook and the
 * pre-motion modules, then prepares rotations. Once input is read in method_6007, modules edit it
 * and MoveFix rewrites it for the look or server yaw. method_3136 is bracketed: rotations are
 * applied at its head and restored at its tail, followed by post-motion. The remaining hooks
 * cancel block pushing, hide item use from the slowdown and sprint checks, and redirect the camera
 * ray.
 */
package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import dev.dradanor.DradaNor;
import dev.dradanor.module.movement.NoPushModule;
import dev.dradanor.module.movement.NoSlowModule;
import dev.dradanor.module.movement.PhaseModule;
import dev.dradanor.module.utility.FreeCamModule;
import dev.dradanor.module.utility.IgnoreEntityModule;
import dev.dradanor.module.utility.LiquidInteractModule;
import dev.dradanor.module.utility.NoMiningTraceModule;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.util.FreeLook;
import dev.dradanor.util.MoveFix;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public class ClientPlayerEntityMixin {

    @Inject(method = "method_5773", at = @At("HEAD"))
    private void dradanor$preMotion(CallbackInfo ci) {
        // Runs at the start of the tick, before any of the input and motion hooks below in the
        // same tick.
        FreeLook.tick();
        DradaNor.getModules().onPreMotion();
        DradaNor.getRotations().prepare();
    }

    /**
     * Shifted after class_744.method_3129 returns, so modules and MoveFix rewrite the input
     * freshly computed for this tick instead of having it overwritten afterwards.
     */
    @Inject(method = "method_6007", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_744;method_3129()V", shift = At.Shift.AFTER))
    private void dradanor$fixMovementInput(CallbackInfo ci) {
        DradaNor.getModules().onInput();

        // FreeLook wins over server rotations, so at most one fixInput call is made per tick. The
        // server-yaw branch is also skipped while FreeCam is enabled.
        if (FreeLook.active()) {
            class_746 self = (class_746) (Object) this;
            // Passes both the free-look yaw and the player's own yaw from method_36454.
            MoveFix.fixInput(self, FreeLook.yaw(), self.method_36454());
        } else if (DradaNor.getRotations().isMoveFixActive() && !DradaNor.isEnabled(FreeCamModule.class)) {
            MoveFix.fixInput((class_746) (Object) this, DradaNor.getRotations().getServerYaw());
        }
    }

    @Inject(method = "method_66282", at = @At("TAIL"))
    private void dradanor$movementInput(CallbackInfo ci) {
        DradaNor.getModules().onMovementInput();
    }

    /**
     * Paired with the TAIL hook below: the rotation is applied only for the span of method_3136
     * and undone when it finishes.
     */
    @Inject(method = "method_3136", at = @At("HEAD"))
    private void dradanor$beforePacket(CallbackInfo ci) {
        DradaNor.getRotations().applyBeforePacket();
    }

    @Inject(method = "method_3136", at = @At("TAIL"))
    private void dradanor$postMotion(CallbackInfo ci) {
        DradaNor.getRotations().restoreAfterPacket();
        // Post-motion modules run only after the real rotation is restored.
        DradaNor.getModules().onPostMotion();
    }

    @Inject(method = "method_30673", at = @At("HEAD"), cancellable = true)
    private void dradanor$noBlockPush(double x, double z, CallbackInfo ci) {
        // Either module is enough; cancelling at HEAD skips the whole push for this x and z.
        if (DradaNor.getModules().get(NoPushModule.class).blocks()
                || DradaNor.getModules().get(PhaseModule.class).holdInBlock()) {
            ci.cancel();
        }
    }

    // Hides item use from the slowdown check when NoSlow covers items.
    @ModifyExpressionValue(method = "method_67270", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_6115()Z"))
    private boolean dradanor$noItemSlow(boolean using) {
        // For example, using true and items() true gives false, so the slowdown branch is not
        // taken; with items() false the original value passes through.
        return using && !DradaNor.getModules().get(NoSlowModule.class).items();
    }

    // Keeps sprinting allowed while using an item when NoSlow covers items.
    @ModifyReturnValue(method = "method_75409", at = @At("RETURN"))
    private boolean dradanor$sprintWhileUsing(boolean blocked) {
        // A true return means sprinting is blocked; it is forced to false only when NoSlow covers
        // items.
        return blocked && !DradaNor.getModules().get(NoSlowModule.class).items();
    }

    // When the ray hits nothing and LiquidInteract is enabled, cast it again
    // including fluids, over the larger of both ranges.
    @ModifyExpressionValue(method = "method_76763(Lnet/minecraft/class_1297;DDF)Lnet/minecraft/class_239;", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5745(DFZ)Lnet/minecraft/class_239;"))
    private static class_239 dradanor$liquidInteract(class_239 hit,
                                                       @Local(argsOnly = true) class_1297 camera,
                                                       @Local(argsOnly = true, ordinal = 0) double blockRange,
                                                       @Local(argsOnly = true, ordinal = 1) double entityRange,
                                                       @Local(argsOnly = true) float tickDelta) {
        if (hit.method_17783() == class_239.class_240.field_1333
                && DradaNor.isEnabled(LiquidInteractModule.class)) {
            // For example, a block range of 4.5 and an entity range of 3.0 recast over 4.5.
            return camera.method_5745(Math.max(blockRange, entityRange), tickDelta, true);
        }
        return hit;
    }

    // Optionally ignore certain entities when deciding what the camera
    // targets; if one is skipped, the block behind it is targeted instead.
    @ModifyReturnValue(method = "method_76763(Lnet/minecraft/class_1297;DDF)Lnet/minecraft/class_239;", at = @At("RETURN"))
    private static class_239 dradanor$noMiningTrace(class_239 hit,
                                                      @Local(argsOnly = true) class_1297 camera,
                                                      @Local(argsOnly = true, ordinal = 0) double blockRange,
                                                      @Local(argsOnly = true) float tickDelta) {
        // getModules() may be null while the hook can already run, so it is checked before any
        // module lookup.
        if (!(hit instanceof class_3966 entityHit) || DradaNor.getModules() == null) {
            return hit;
        }
        // Either module asking to skip the hit entity is enough; otherwise the entity hit is kept.
        if (!DradaNor.getModules().get(NoMiningTraceModule.class).shouldSkip(entityHit.method_17782())
                && !DradaNor.getModules().get(IgnoreEntityModule.class).ignores(entityHit.method_17782())) {
            return hit;
        }
        // Recast without fluids over the block range only. If that ray does not hit a block of
        // type field_1332, the original entity hit is returned, so a miss never replaces it.
        class_239 block = camera.method_5745(blockRange, tickDelta, false);
        return block.method_17783() == class_239.class_240.field_1332 ? block : hit;
    }

    @ModifyExpressionValue(method = "method_7290(Z)Z", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1661;method_37417(Z)Lnet/minecraft/class_1799;"))
    private class_1799 dradanor$larpDrop(class_1799 dropped) {
        // The stack from method_37417 goes to dropLocally with false and is returned unchanged, so
        // vanilla continues with the same stack.
        if (DradaNor.getModules() != null) {
            DradaNor.getModules().get(ServerLarpModule.class)
                    .dropLocally(dropped, false);
        }
        return dropped;
    }
}
