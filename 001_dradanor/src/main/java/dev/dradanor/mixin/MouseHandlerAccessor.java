package dev.dradanor.mixin;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setters for the mouse handler's grab state, used to release and re-grab the cursor.
 */
@Mixin(class_312.class)
public interface MouseHandlerAccessor {
    @Accessor("field_1783")
    void dradanor$setMouseGrabbed(boolean grabbed);

    @Accessor("field_1784")
    void dradanor$setIgnoreFirstMove(boolean ignore);
}
