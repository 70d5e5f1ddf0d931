package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.ViewModelModule;
import dev.dradanor.util.HeldBlades;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class HeldItemRendererMixin {

    private static final String ARM_WITH_ITEM = "renderArmWithItem";

    /**
     * Opens the blade window for the hand being rendered and applies the view model
     * transform when that module is enabled.
     */
    @Inject(method = "method_3228", at = @At("HEAD"))
    private void dradanor$viewModel(class_742 player, float tickProgress, float pitch, class_1268 hand,
                                      float swingProgress, class_1799 item, float equipProgress,
                                      class_4587 matrices, class_11659 queue, int light,
                                      CallbackInfo ci) {
        // push up front, the path below returns early when the view model is off and the pop
        // at RETURN always runs.
        matrices.method_22903();
        class_1306 arm = hand == class_1268.field_5808 ? player.method_6068()
                : player.method_6068().method_5928();
        // begin runs before the enabled check so the blade window opens even with the view model
        // off.
        HeldBlades.begin(player.method_5628(), arm, item, true);
        if (!DradaNor.isEnabled(ViewModelModule.class)) {
            return;
        }
        // Applied after the push, so the pop at RETURN undoes it.
        DradaNor.getModules().get(ViewModelModule.class).apply(matrices, arm);
    }

    /**
     * Pops the pose pushed at HEAD and closes the blade window.
     */
    @Inject(method = "method_3228", at = @At("RETURN"))
    private void dradanor$viewModelPop(class_742 player, float tickProgress, float pitch, class_1268 hand,
                                         float swingProgress, class_1799 item, float equipProgress,
                                         class_4587 matrices, class_11659 queue, int light,
                                         CallbackInfo ci) {
        // Pop and end run on every return, matching the push and begin that always happen at HEAD.
        matrices.method_22909();
        HeldBlades.end();
    }

}
