/*
 * Reads the static field_2896 of class_481; Mixin replaces the throwing body with the generated
 * accessor.
 */
package dev.dradanor.mixin;

import net.minecraft.class_1761;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_481.class)
public interface CreativeInventoryScreenAccessor {

    @Accessor("field_2896")
    static class_1761 dradanor$getSelectedTab() {
        throw new AssertionError();
    }
}
