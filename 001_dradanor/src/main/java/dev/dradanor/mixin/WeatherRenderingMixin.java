/*
 * Cancels method_62320 and method_62319 of class_9976 at their head whenever NoRenderModule's
 * weather() reports true, so neither body runs for that call. Before modules load, both run as
 * normal.
 */
package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.NoRenderModule;

import net.minecraft.class_9976;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9976.class)
public class WeatherRenderingMixin {
    private static final String PARTICLES = "tickRainParticles";

    @Inject(
        method={"method_62320", "method_62319"},
        at=@At("HEAD"),
        cancellable=true
    )
    private void dradanor$noWeather(CallbackInfo ci) {
        // Modules may not be loaded yet.
        if (DradaNor.getModules() != null && DradaNor.getModules().get(NoRenderModule.class).weather()) {
            ci.cancel();
        }
    }
}
