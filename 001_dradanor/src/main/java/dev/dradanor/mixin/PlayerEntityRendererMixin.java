package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.HandChamsModule;
import dev.dradanor.module.render.PlayerModelModule;

import net.minecraft.class_1007;
import net.minecraft.class_1058;
import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The local first-person arm is drawn by {@code PlayerEntityRenderer#renderArm}.
 *  Two hooks: hide it outright, or otherwise restyle it in place. */
@Mixin(class_1007.class)
public class PlayerEntityRendererMixin {

    /** Hides the local first-person arm when {@link PlayerModelModule} asks. */
    @Inject(method = "method_23205", at = @At("HEAD"), cancellable = true, require = 0)
    private void dradanor$sahurHand(CallbackInfo ci) {
        if (DradaNor.getModules() == null) return;
        if (DradaNor.getModules().get(PlayerModelModule.class).hidesOwnArm()) ci.cancel();
    }

    /** Submits the arm with {@link HandChamsModule}'s glint and color instead of
     *  the stock submission while that module is on. */
    @Redirect(method = "method_23205", require = 0,
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_11659;method_73491(Lnet/minecraft/class_630;Lnet/minecraft/class_4587;Lnet/minecraft/class_1921;IILnet/minecraft/class_1058;)V"))
    private void dradanor$handChams(class_11659 queue, class_630 part, class_4587 matrices,
                                      class_1921 layer, int light, int overlay, class_1058 sprite) {
        if (!DradaNor.isEnabled(HandChamsModule.class)) {
            queue.method_73491(part, matrices, layer, light, overlay, sprite);
            return;
        }
        HandChamsModule chams = DradaNor.getModules().get(HandChamsModule.class);
        queue.method_73494(part, matrices, layer, light, overlay, sprite, false, chams.hasGlint(), chams.getColor(), null, 0);
    }
}
