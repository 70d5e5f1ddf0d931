/*
 * Feeds the int colour returned by BlockTintSources' lambda$constant$0 through
 * ThemeModule.fixedLeafColor, so the theme can replace that fixed tint.
 */
package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.module.themes.ThemeModule;

import net.minecraft.client.color.block.BlockTintSources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(BlockTintSources.class)
public class BirchColorMixin {

    @ModifyReturnValue(method = "lambda$constant$0", at = @At("RETURN"))
    private static int dradanor$fixedLeafColor(int color) {
        return ThemeModule.fixedLeafColor(color);
    }
}
