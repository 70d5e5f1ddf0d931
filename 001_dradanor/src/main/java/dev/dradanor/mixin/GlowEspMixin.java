package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Glow ESP: gives an outline to every entity the module tints, on top of the
 * entities that already have one.
 */
@Mixin(net.minecraft.class_310.class)
public abstract class GlowEspMixin {

    @ModifyReturnValue(
            method = "method_27022",
            at = @org.spongepowered.asm.mixin.injection.At("RETURN"),
            require = 0)
    private boolean dradanor$glowEsp(boolean original, net.minecraft.class_1297 entity) {
        if (original) return true;
        dev.dradanor.module.render.GlowEspModule module =
                dev.dradanor.module.render.GlowEspModule.active();
        return module != null && module.glow(entity) != 0;
    }
}
