package dev.dradanor.mixin;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(net.minecraft.class_757.class)
public interface GameRendererAccessor {
    @org.spongepowered.asm.mixin.gen.Accessor("field_53066")
    net.minecraft.class_9920 dradanor$getPool();

    /**
     * Accessor for the fog renderer.
     */
    @org.spongepowered.asm.mixin.gen.Accessor("field_60793")
    net.minecraft.class_758 dradanor$getFog();
}
