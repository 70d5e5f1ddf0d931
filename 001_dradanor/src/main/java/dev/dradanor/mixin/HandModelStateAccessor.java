/*
 * Exposes class_10444's field_55340 array of class_10446 entries and its field_55339 int through
 * Mixin-generated getters.
 */
package dev.dradanor.mixin;

import net.minecraft.class_10444;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class)
public interface HandModelStateAccessor {

    @Accessor("field_55340")
    class_10444.class_10446[] dradanor$layers();

    @Accessor("field_55339")
    int dradanor$layerCount();
}
