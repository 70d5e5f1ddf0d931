package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import dev.dradanor.gui.WorldGui;

import net.minecraft.class_11228;
import net.minecraft.class_276;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets the world GUI's own renderer draw into its own target, without the background blur.
 */
@Mixin(class_11228.class)
public class GuiRendererMixin {

    /**
     * Swaps the main target for the world GUI's target when this renderer is the world GUI's
     * and that target exists.
     */
    @ModifyExpressionValue(method = "method_71291", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1522()Lnet/minecraft/class_276;"))
    private class_276 dradanor$worldGuiTarget(class_276 main) {
        // Every other renderer keeps the main target; only the world GUI's own instance is
        // redirected.
        if (!WorldGui.isOurs(this)) {
            return main;
        }
        class_276 target = WorldGui.target();
        // A null target falls back to main, so a frame drawn before the world GUI has made its
        // target goes to the main one.
        return target == null ? main : target;
    }

    /**
     * Skips the blur when this renderer is the world GUI's.
     */
    @WrapWithCondition(method = "method_71291", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_57796()V"))
    private boolean dradanor$worldGuiBlur(class_757 gameRenderer) {
        // Returning false drops only the blur call; the rest of method_71291 still runs.
        return !WorldGui.isOurs(this);
    }
}
