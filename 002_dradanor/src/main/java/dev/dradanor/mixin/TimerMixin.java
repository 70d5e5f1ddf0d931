package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.dradanor.util.TickRate;

import net.minecraft.client.DeltaTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(DeltaTracker.Timer.class)
public class TimerMixin {

    /**
     * The client's frame clock turns time into ticks. A tick lasts its length divided by the
     * client tick-rate multiplier (Timer, Scaffold, Wasp, TPS Sync), so more or fewer ticks fit.
     */
    @ModifyExpressionValue(method = "advanceTime", at = @At(value = "FIELD", target = "Lnet/minecraft/client/DeltaTracker$Timer;msPerTick:F"))
    private float dradanor$tickLength(float msPerTick) {
        return msPerTick / TickRate.getTimerMultiplier();
    }
}
