package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.SwirlBackground;
import dev.dradanor.module.render.GuiAnimationModule;
import dev.dradanor.module.render.MainMenuModule;
import dev.dradanor.module.render.ThreeDUiModule;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3928;
import net.minecraft.class_424;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks for every screen: the themed background while {@link MainMenuModule} is
 * on (the {@link SwirlBackground} plus a tint), and the
 * {@link GuiAnimationModule} / {@link ThreeDUiModule} passes around the whole
 * screen render.
 */
@Mixin(class_437.class)
public class ScreenMixin {

    private static final String PANORAMA = "renderPanorama";
    private static final String MENU_BACKGROUND = "renderMenuBackground(Lnet/minecraft/client/gui/GuiGraphics;IIII)V";
    private static final String WHOLE = "renderWithTooltipAndSubtitles";

    /** Translucent dark tint drawn behind themed menu panels. */
    @Unique
    private static final int TINT = 0x48200A1C;

    /** Themed while the main-menu module is on and either no world is loaded or
     *  the screen is one of the two loading screens. */
    @Unique
    private boolean dradanor$themed() {
        if (DradaNor.getModules() == null
            || !DradaNor.getModules().get(MainMenuModule.class).isEnabled()) return false;
        Object screen = this;
        return class_310.method_1551().field_1687 == null
            || screen instanceof class_3928
            || screen instanceof class_424;
    }

    /** While themed, skip vanilla's panorama background and paint the swirl instead. */
    @Inject(method = "method_57728", at = @At("HEAD"), cancellable = true)
    private void dradanor$pinkBackground(class_332 context, float deltaTicks, CallbackInfo ci) {
        if (!dradanor$themed()) return;
        class_437 screen = (class_437) (Object) this;
        SwirlBackground.draw(context, screen.field_22789, screen.field_22790);
        ci.cancel();
    }

    /** While themed, the menu background darkening is replaced by the tint. */
    @Inject(method = "method_57736(Lnet/minecraft/class_332;IIII)V", at = @At("HEAD"), cancellable = true)
    private void dradanor$pinkDarkening(class_332 context, int x, int y, int width, int height, CallbackInfo ci) {
        if (!dradanor$themed()) return;
        context.method_25294(x, y, x + width, y + height, TINT);
        ci.cancel();
    }

    @Inject(method = "method_47413", at = @At("HEAD"))
    private void dradanor$animateIn(class_332 context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        GuiAnimationModule.begin((class_437) (Object) this, context);
        ThreeDUiModule.begin((class_437) (Object) this, context, mouseX, mouseY);
    }

    @Inject(method = "method_47413", at = @At("RETURN"))
    private void dradanor$animateInEnd(class_332 context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        ThreeDUiModule.end(context);
        GuiAnimationModule.end(context);
    }
}
