/*
 * Gives other code read access to the class_342 held in class_481's field_2894.
 */
package dev.dradanor.mixin;

import net.minecraft.class_342;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_481.class)
public interface CreativeSearchAccessor {

    @Accessor("field_2894")
    class_342 dradanor$searchBox();
}
