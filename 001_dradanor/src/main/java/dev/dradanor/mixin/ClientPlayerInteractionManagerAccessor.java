/*
 * Gives other code direct access to private parts of class_636: calling method_2911, reading and
 * writing the float field_3715, setting the int field_3716 and reading the position field_3714.
 */
package dev.dradanor.mixin;

import net.minecraft.class_2338;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_636.class)
public interface ClientPlayerInteractionManagerAccessor {

    @Invoker("method_2911")
    void dradanor$syncSelectedSlot();

    @Accessor("field_3715")
    float dradanor$getBreakingProgress();

    @Accessor("field_3715")
    void dradanor$setBreakingProgress(float progress);

    @Accessor("field_3716")
    void dradanor$setDestroyDelay(int delay);

    @Accessor("field_3714")
    class_2338 dradanor$getBreakingPos();
}
