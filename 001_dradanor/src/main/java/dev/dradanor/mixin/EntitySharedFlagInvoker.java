package dev.dradanor.mixin;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(net.minecraft.class_1297.class)
public interface EntitySharedFlagInvoker {
	@org.spongepowered.asm.mixin.gen.Invoker("method_5729")
	void dradanor$setSharedFlag(int flagIndex, boolean value);
}
