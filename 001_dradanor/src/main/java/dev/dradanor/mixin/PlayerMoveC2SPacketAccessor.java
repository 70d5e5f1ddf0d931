package dev.dradanor.mixin;

import net.minecraft.class_2828;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Makes the onGround flag of outbound movement packets writable. */
@Mixin(class_2828.class)
public interface PlayerMoveC2SPacketAccessor {

    @Mutable
    @Accessor("field_29179")
    void dradanor$setOnGround(boolean onGround);
}
