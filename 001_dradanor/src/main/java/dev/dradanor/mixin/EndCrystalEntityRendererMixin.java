package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.CrystalChamsModule;

import net.minecraft.class_10014;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1511;
import net.minecraft.class_4587;
import net.minecraft.class_892;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Changes end-crystal rendering through CrystalChamsModule: one hook adds an extra scale to the
 * model matrices, and the other rewrites two fields of the class_10014 render state after
 * method_62417 fills it. Because the state is edited at the tail of that method, vanilla's values
 * are passed in and the module's results replace them.
 */
@Mixin(class_892.class)
public class EndCrystalEntityRendererMixin {

    // Optional (require = 0): if the first matrix scale call isn't found,
    // the crystal keeps its vanilla size.
    @Inject(method = "method_3908(Lnet/minecraft/class_10014;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22905(FFF)V", shift = At.Shift.AFTER, ordinal = 0), require = 0)
    private void dradanor$scale(class_10014 state, class_4587 matrices,
                                  class_11659 queue, class_12075 camera, CallbackInfo ci) {
        float scale = DradaNor.getModules().get(CrystalChamsModule.class).getScale();
        // The matrix scale multiplies onto the first vanilla scale; for example, 1.5 makes the
        // crystal 1.5 times its vanilla size, and 1.0 is skipped as a no-op.
        if (scale != 1.0F) {
            matrices.method_22905(scale, scale, scale);
        }
    }

    @Inject(method = "method_62417(Lnet/minecraft/class_1511;Lnet/minecraft/class_10014;F)V", at = @At("TAIL"))
    private void dradanor$style(class_1511 crystal, class_10014 state, float tickProgress, CallbackInfo ci) {
        CrystalChamsModule chams = DradaNor.getModules().get(CrystalChamsModule.class);
        // Each field takes vanilla's value as input, so the module can keep it or transform it.
        state.field_53328 = chams.modifyAge(state.field_53328);
        state.field_61821 = chams.modifyOutline(state.field_61821);
    }
}
