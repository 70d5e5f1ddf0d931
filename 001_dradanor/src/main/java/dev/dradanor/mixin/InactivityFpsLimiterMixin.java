package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.DradaNor;
import dev.dradanor.module.combat.BodyguardModule;
import dev.dradanor.module.render.MainMenuModule;

import net.minecraft.class_310;
import net.minecraft.class_9919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Adjusts the fps limit: in a world, bodyguard's low power mode lowers it; on the menu,
 * while {@link MainMenuModule} is on, it is raised to the fps option, at most 60.
 */
@Mixin(class_9919.class)
public class InactivityFpsLimiterMixin {

    @ModifyReturnValue(method = "method_61937", at = @At("RETURN"))
    private int dradanor$smoothMenu(int fps) {
        class_310 client = class_310.method_1551();
        // in a world, bodyguard's low power mode caps the fps. the menu branch below only
        // runs without a world, so the two are exclusive.
        if (client.field_1687 != null && BodyguardModule.lowPower()) {
            // min keeps a lower limit already chosen: vanilla 20 with low power 30 gives 20,
            // vanilla 120 gives 30.
            return Math.min(fps, DradaNor.getModules().get(BodyguardModule.class).lowPowerFps());
        }
        // without a world and with the window not minimised, never go below the fps option
        // (capped at 60).
        if (client.field_1687 == null && !client.method_22683().method_61946()
                && DradaNor.isEnabled(MainMenuModule.class)) {
                    // Option 144 with vanilla 30 gives max(30, 60) = 60; option 40 gives 40; a
                    // vanilla value above both is kept.
                    return Math.max(fps, Math.min(60, client.field_1690.method_42524().method_41753()));
        }

        return fps;
    }
}
