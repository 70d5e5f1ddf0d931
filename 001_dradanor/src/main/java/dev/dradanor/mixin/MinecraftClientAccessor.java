package dev.dradanor.mixin;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Access to the client's item-use cooldown and its left/right click handlers.
 */
@Mixin(class_310.class)
public interface MinecraftClientAccessor {
    @Accessor("field_1752")
    int dradanor$getItemUseCooldown();

    @Accessor("field_1752")
    void dradanor$setItemUseCooldown(int cooldown);

    /** Vanilla's primary-mouse (attack) handler. */
    @Invoker("method_1536")
    boolean dradanor$leftClick();

    /** Vanilla's secondary-mouse (use item) handler. */
    @Invoker("method_1583")
    void dradanor$rightClick();
}
