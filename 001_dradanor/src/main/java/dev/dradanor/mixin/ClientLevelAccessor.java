package dev.dradanor.mixin;

import net.minecraft.class_638;
import net.minecraft.class_7202;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_638.class)
public interface ClientLevelAccessor {
    @Invoker("method_41925")
    class_7202 dradanor$getPredictionHandler();
}
