package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.ClickGuiScreen;
import dev.dradanor.gui.WorldGui;
import dev.dradanor.module.larp.TvModule;
import dev.dradanor.util.Mc;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the TV module consume scrolling, and keeps the cursor free while the world GUI is
 *  showing. */
@Mixin(class_312.class)
public class MouseScrollMixin {

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void dradanor$tvSwipe(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (DradaNor.getModules() != null
                && DradaNor.getModules().get(TvModule.class).onScroll(yOffset)) ci.cancel();
    }

    // Skips the mouse grab while the click GUI is shown as a world GUI.
    @Inject(method = "method_1610", at = @At("HEAD"), cancellable = true)
    private void dradanor$worldGuiKeepsMouse(CallbackInfo ci) {
        if (Mc.screen() instanceof ClickGuiScreen gui && WorldGui.showing(gui)) ci.cancel();
    }
}
