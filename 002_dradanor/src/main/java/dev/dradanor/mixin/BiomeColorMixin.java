/*
 * Passes the grass, foliage, dry foliage and water colours that Biome computes through
 * ThemeModule, which returns the colour actually used. Grass, foliage and water each go through
 * their own ThemeModule method.
 */
package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.dradanor.module.themes.ThemeModule;

import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Biome.class)
public class BiomeColorMixin {

    @ModifyReturnValue(method = "getGrassColor", at = @At("RETURN"))
    private int dradanor$themeGrass(int original) {
        return ThemeModule.grassColor(original);
    }

    /**
     * Both foliage getters share one hook, so dry foliage is themed by the same foliageColor call
     * as normal foliage.
     */
    @ModifyReturnValue(method = {"getFoliageColor", "getDryFoliageColor"}, at = @At("RETURN"))
    private int dradanor$themeFoliage(int original) {
        return ThemeModule.foliageColor(original);
    }

    @ModifyReturnValue(method = "getWaterColor", at = @At("RETURN"))
    private int dradanor$themeWater(int original) {
        return ThemeModule.waterColor(original);
    }
}
