/*
 * Exposes two private fields of the nested class_10444.class_10446 through Mixin-generated
 * getters: field_56967 as a class_804 and field_56968 as a supplier of Vector3fc arrays.
 */
package dev.dradanor.mixin;

import java.util.function.Supplier;

import net.minecraft.class_10444;
import net.minecraft.class_804;

import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class_10446.class)
public interface HandModelLayerAccessor {

    @Accessor("field_56967")
    class_804 dradanor$transform();

    @Accessor("field_56968")
    Supplier<Vector3fc[]> dradanor$extents();
}
