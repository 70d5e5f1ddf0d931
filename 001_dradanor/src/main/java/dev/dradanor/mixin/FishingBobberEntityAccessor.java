package dev.dradanor.mixin;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Accessor for the bobber's internal catch state.
 */
@Mixin(net.minecraft.class_1536.class)
public interface FishingBobberEntityAccessor {
    /**
     * Whether the bobber has caught a fish.
     */
    @org.spongepowered.asm.mixin.gen.Accessor("field_23232")
    boolean dradanor$hasCaughtFish();
}
