package dev.dradanor.mixin;

import net.minecraft.class_2684;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the raw entity id of a move-entity packet without resolving it against the level.
 */
@Mixin(class_2684.class)
public interface MoveEntityPacketAccessor {

    @Accessor("field_12310")
    int dradanor$getEntityId();
}
