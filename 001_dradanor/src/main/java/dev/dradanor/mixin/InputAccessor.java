package dev.dradanor.mixin;

import net.minecraft.class_241;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// lets the movement vector of the input be set directly.
@Mixin(class_744.class)
public interface InputAccessor {
    /**
     * Generates a setter for field_55868; it stores the vector as passed, with no checks.
     */
    @Accessor("field_55868")
    void dradanor$setMovementVector(class_241 vector);
}
