package dev.dradanor.mixin;

import java.util.List;

import net.minecraft.class_279;
import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the post-effect processor's list of passes. */
@Mixin(class_279.class)
public interface PostEffectProcessorAccessor {

    @Accessor("field_1497")
    List<class_283> dradanor$getPasses();
}
