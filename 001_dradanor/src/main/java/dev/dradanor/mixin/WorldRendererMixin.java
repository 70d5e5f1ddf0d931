/*
 * Three independent head hooks on class_761. One forces method_40050 to return true for positions
 * FarGround keeps visible. One copies two matrices and the camera's method_71156 value into
 * ProjectionUtil as method_22710 starts. One cancels method_62210 while BlockOutlineModule is
 * enabled.
 */
package dev.dradanor.mixin;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import dev.dradanor.DradaNor;
import dev.dradanor.module.larp.FarGround;
import dev.dradanor.module.render.BlockOutlineModule;
import dev.dradanor.util.ProjectionUtil;

import net.minecraft.class_2338;
import net.minecraft.class_4184;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_761.class)
public class WorldRendererMixin {
    private static final String BLOCK_OUTLINE = "renderBlockOutline";

    // Forces positions that FarGround keeps visible to count as visible.
    @Inject(method="method_40050", at=@At("HEAD"), cancellable=true)
    private void dradanor$keepFlyersVisible(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        // When FarGround does not keep the position, nothing is set and vanilla's own check
        // decides the result.
        if (FarGround.keepsVisible(pos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method="method_22710", at=@At("HEAD"))
    private void dradanor$captureMatrices(class_9922 submitter, class_9779 tickCounter, boolean nonBlockAnimation, class_4184 camera, Matrix4f matrix4f, Matrix4f basicProjectionMatrix, Matrix4f matrix4f2, GpuBufferSlice gpuBufferSlice, Vector4f vector4f, boolean bl, CallbackInfo ci) {
        // Runs before the method body, so ProjectionUtil is refreshed with this call's values
        // first; the other matrices and arguments are ignored.
        ProjectionUtil.update(matrix4f, basicProjectionMatrix, camera.method_71156());
    }

    @Inject(method="method_62210", at=@At("HEAD"), cancellable=true)  // renderBlockOutline
    private void dradanor$blockOutline(CallbackInfo ci) {
        // Cancelling at the head drops the whole method_62210 body for that call.
        if (DradaNor.isEnabled(BlockOutlineModule.class))
            ci.cancel();
    }
}
