package dev.dradanor.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Writable {@code noJumpDelay} — the delay that blocks further jumps after a jump.
 */
@Mixin(class_1309.class)
public interface LivingEntityAccessor {
    @Accessor("field_6228")
    void dradanor$setNoJumpDelay(int noJumpDelay);
}
