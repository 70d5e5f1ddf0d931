package dev.dradanor.mixin;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_746.class)
public interface ClientPlayerEntityAccessor {

    @Accessor("field_3941")
    void dradanor$setLastYaw(float lastYaw);

    @Accessor("field_3925")
    void dradanor$setLastPitch(float lastPitch);

    @Accessor("field_3941")
    float dradanor$getLastYaw();

    @Accessor("field_3925")
    float dradanor$getLastPitch();
}
