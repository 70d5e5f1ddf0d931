package dev.dradanor.mixin;

import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the latency setter of a tab list entry. */
@Mixin(class_640.class)
public interface PlayerListEntryAccessor {

    @Invoker("method_2970")
    void dradanor$setLatency(int latency);
}
