package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import dev.dradanor.module.client.NoInvLeakModule;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * HUD side of No Inv Leak: the hotbar slot stacks, the selected item name and the hotbar
 * selection highlight. All hooks use require = 0, so a missed target only loses the effect.
 */
@Mixin(class_329.class)
public abstract class NoInvLeakHudMixin {

    private static final String SLOT = "renderSlot";
    private static final String NAME = "renderSelectedItemName";
    private static final String HOTBAR = "renderItemHotbar";
    private static final String BLIT = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V";

    /** The hotbar selection highlight sprite. */
    @Unique
    private static final class_2960 dradanor$SELECTION = class_2960.method_60656("hud/hotbar_selection");

    @ModifyVariable(method = "method_1762", at = @At("HEAD"), argsOnly = true, require = 0)
    private class_1799 dradanor$hotbar(class_1799 stack, @Local(argsOnly = true, ordinal = 2) int seed) {
        return NoInvLeakModule.hotbar(stack, seed);
    }

    @Inject(method = "method_1749", at = @At("HEAD"), cancellable = true, require = 0)
    private void dradanor$itemName(CallbackInfo ci) {
        if (NoInvLeakModule.hidesItemName()) ci.cancel();
    }

    /** Skips drawing the selection highlight while No Inv Leak hides the selected slot. */
    @WrapWithCondition(method = "method_1759",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V"),
            require = 0)
    private boolean dradanor$selection(class_332 graphics, RenderPipeline pipeline,
                                         class_2960 sprite, int x, int y, int w, int h) {
        return !NoInvLeakModule.hidesSelectedSlot() || !dradanor$SELECTION.equals(sprite);
    }
}
