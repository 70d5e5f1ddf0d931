/*
 * Wraps draw calls inside class_759 so HandModelModule can add its own rendering while it is
 * active. dradanor$armWithItem runs the module's renderArm just before the wrapped method_3233
 * call. The two arm hooks always run the original class_1007 draw, then, when the module is
 * active, draw the same arm again under a pushed pose moved by HandModelModule.shoulder.
 * HandModelModule.active() is checked on every call, so switching the module takes effect on the
 * next draw. Every target uses require = 0, so a target that is not found leaves vanilla rendering
 * unchanged instead of failing to apply.
 */
package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.dradanor.module.render.HandModelModule;

import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_759.class)
public abstract class HandModelRendererMixin {
    // when the hand model module is active it draws its arm first, then the original renders
    // the item as usual.
    @WrapOperation(method = "method_3228", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V"), require = 0)
    private void dradanor$armWithItem(class_759 renderer, class_1309 entity, class_1799 stack, class_811 context,
            class_4587 pose, class_11659 collector, int light, Operation<Void> original,
            @Local(argsOnly = true) class_1268 hand) {
        // The hand comes from the wrapped method's own arguments through @Local(argsOnly = true);
        // renderArm gets true when it equals class_1268.field_5808 and false for any other value.
        if (HandModelModule.active() != null) {
            HandModelModule.renderArm(pose, entity, stack, context, collector, light, hand == class_1268.field_5808);
        }
        // original receives exactly the arguments vanilla passed, so this hook adds a draw before
        // the item but never alters the item call itself.
        original.call(renderer, entity, stack, context, pose, collector, light);
    }

    // while the module is active the arm is drawn a second time, moved by the shoulder offset,
    // so it looks longer.
    @WrapOperation(method = { "method_3219", "method_3216" }, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1007;method_4220(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_2960;Z)V"), require = 0)
    private void dradanor$longRightArm(class_1007<?> renderer, class_4587 pose, class_11659 collector, int light,
            class_2960 skin, boolean sleeve, Operation<Void> original) {
        // The unmodified draw runs first and unconditionally, so when the module is off this
        // wrapper behaves exactly like the plain call.
        original.call(renderer, pose, collector, light, skin, sleeve);
        if (HandModelModule.active() == null) {
            return;
        }
        // The push and pop bracket the shoulder offset so the caller's pose is the same
        // afterwards; without the pop, later draws in method_3219 or method_3216 would inherit the
        // offset.
        pose.method_22903();
        HandModelModule.shoulder(pose, true);
        // Calling original a second time issues a full second draw with the same light, skin and
        // sleeve flag; only the pose differs.
        original.call(renderer, pose, collector, light, skin, sleeve);
        pose.method_22909();
    }

    /**
     * Mirror of dradanor$longRightArm for method_4221, passing false to shoulder.
     */
    @WrapOperation(method = { "method_3219", "method_3216" }, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1007;method_4221(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_2960;Z)V"), require = 0)
    private void dradanor$longLeftArm(class_1007<?> renderer, class_4587 pose, class_11659 collector, int light,
            class_2960 skin, boolean sleeve, Operation<Void> original) {
        original.call(renderer, pose, collector, light, skin, sleeve);
        if (HandModelModule.active() == null) {
            return;
        }
        // Same push, offset, draw and pop sequence as the right-arm hook, so the pose handed back
        // to the caller is left untouched here as well.
        pose.method_22903();
        HandModelModule.shoulder(pose, false);
        original.call(renderer, pose, collector, light, skin, sleeve);
        pose.method_22909();
    }

}
