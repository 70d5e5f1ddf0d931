/*
 * Replaces the position-based foliage colour from BiomeColors with ThemeModule.foliageAt, which
 * receives the original colour and the x and z captured from the lambda's parameters. The biome
 * parameter only matches the target signature.
 */
package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.module.themes.ThemeModule;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(BiomeColors.class)
public class FoliageColorMixin {

    @ModifyReturnValue(method = "lambda$static$0", at = @At("RETURN"))
    private static int dradanor$foliageAt(int color, Biome biome, double x, double z) {
        return ThemeModule.foliageAt(color, x, z);
    }
}
