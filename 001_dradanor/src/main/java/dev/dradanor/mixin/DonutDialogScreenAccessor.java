package dev.dradanor.mixin;

import net.minecraft.class_11419;
import net.minecraft.class_11473;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives other code read access to the class_11419 stored in class_11473's field_60761.
 */
@Mixin(class_11473.class)
public interface DonutDialogScreenAccessor {

    @Accessor("field_60761")
    class_11419 dradanor$dialog();
}
