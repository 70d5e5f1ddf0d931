package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.dradanor.module.client.NoInvLeakModule;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class NoInvLeakScreenMixin {

    private static final String SLOT = "renderSlot";
    private static final String FLOATING = "renderFloatingItem";
    private static final String TOOLTIP = "renderTooltip";

    @Shadow
    protected class_1735 field_2787;

    /** The stack a slot shows, passed through the module before it is drawn. */
    @WrapOperation(method = "method_2385", at = @At(
        value = "INVOKE", target = "Lnet/minecraft/class_1735;method_7677()Lnet/minecraft/class_1799;"), require = 0)
    private class_1799 dradanor$slot(class_1735 slot, Operation<class_1799> original) {
        return NoInvLeakModule.container(original.call(slot), slot);
    }

    /** The drag preview stack, passed through the module before it is drawn. */
    @WrapOperation(method = "method_2385", at = @At(
        value = "INVOKE", target = "Lnet/minecraft/class_1799;method_46651(I)Lnet/minecraft/class_1799;"), require = 0)
    private class_1799 dradanor$dragPreview(class_1799 carried, int count, Operation<class_1799> original) {
        return NoInvLeakModule.dragged(original.call(carried, count));
    }

    /** Replaces the carried stack parameter, so everything drawn from it (item,
     *  decorations, count/durability label) uses the module's stack. */
    @ModifyVariable(method = "method_2382", at = @At("HEAD"), argsOnly = true, require = 0)
    private class_1799 dradanor$carried(class_1799 carried) {
        return NoInvLeakModule.carried(carried);
    }

    /** Hides the tooltip of the player's own slots when the module asks. */
    @Inject(method = "method_2380", at = @At("HEAD"), cancellable = true, require = 0)
    private void dradanor$tooltip(CallbackInfo ci) {
        if (!NoInvLeakModule.hidesTooltips()) return;
        if (NoInvLeakModule.ownSlot(field_2787)) ci.cancel();
    }
}
