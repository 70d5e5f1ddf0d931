package dev.dradanor.mixin;

import dev.dradanor.DradaNor;
import dev.dradanor.module.render.WorldRendererModule;

import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_638.class)
public class ClientWorldMixin {

    // Replaces the incoming time of day with the module's override, if set.
    @ModifyVariable(method = "method_29089", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private long dradanor$timeOfDay(long timeOfDay) {
        if (DradaNor.getModules() == null) return timeOfDay;
        long override = DradaNor.getModules().get(
                WorldRendererModule.class).getTimeOverride();
        return override >= 0 ? override : timeOfDay;
    }

    // With an override set, stop the local day-cycle tick so the time stays
    // at the overridden value.
    @ModifyVariable(method = "method_29089", at = @At("HEAD"), argsOnly = true)
    private boolean dradanor$freezeTime(boolean shouldTickTimeOfDay) {
        if (DradaNor.getModules() == null) return shouldTickTimeOfDay;
        return shouldTickTimeOfDay && DradaNor.getModules().get(
                WorldRendererModule.class).getTimeOverride() < 0;
    }
}
