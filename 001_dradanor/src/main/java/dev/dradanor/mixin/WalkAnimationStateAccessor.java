/*
 * Mixin generates all three setter bodies. Each writes its float argument straight into the named
 * field of class_8080, and callers cast an instance to this interface to use them.
 */
package dev.dradanor.mixin;

import net.minecraft.class_8080;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Setters for vanilla's walk animation state. */
@Mixin(class_8080.class)
public interface WalkAnimationStateAccessor {
    @Accessor("field_42109")
    void dradanor$setSpeedOld(float v);

    @Accessor("field_42110")
    void dradanor$setSpeed(float v);

    @Accessor("field_42111")
    void dradanor$setPosition(float v);
}
