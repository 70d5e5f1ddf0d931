package dev.dradanor.mixin;

import net.minecraft.class_2726;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the id of the entity a head-rotation packet applies to. */
@Mixin(class_2726.class)
public interface RotateHeadPacketAccessor {

    @Accessor("field_12437")
    int dradanor$getEntityId();
}
