package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.FemboyTitleScreen;
import dev.dradanor.module.render.MainMenuModule;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** While the main-menu UI is on, the vanilla title screen is replaced by
 *  {@link FemboyTitleScreen} whenever it would be set. */
@Mixin(class_310.class)
public class SetScreenMixin {

    @ModifyVariable(method = "method_1507", at = @At("HEAD"), argsOnly = true)
    private class_437 dradanor$mainMenu(class_437 screen) {
        if (DradaNor.getModules() == null || !DradaNor.getModules().get(MainMenuModule.class).isEnabled()) return screen;
        // A null screen with no world loaded falls back to the title screen, so it is replaced too.
        boolean fallback = screen == null && class_310.method_1551().field_1687 == null;
        return fallback || screen instanceof class_442 ? new FemboyTitleScreen() : screen;
    }
}
