/*
 * Mixin generates the getter below, so code can cast a class_1917 to this interface to read its
 * private field_9158.
 */
package dev.dradanor.mixin;

import net.minecraft.class_1917;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the spawner's required-player range.
 */
@Mixin(class_1917.class)
public interface SpawnerRangeAccessor {
    @Accessor("field_9158")
    int dradanor$requiredPlayerRange();
}
