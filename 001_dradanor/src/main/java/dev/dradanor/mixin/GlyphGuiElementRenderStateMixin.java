package dev.dradanor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.blaze3d.textures.FilterMode;

import dev.dradanor.module.hud.LyricFont;

import net.minecraft.class_11243;
import net.minecraft.class_11767;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

// the gui element state hands its batch a NEAREST filter. lyric glyphs get
// LINEAR instead so they are drawn smoothed.
@Mixin(class_11243.class)
public class GlyphGuiElementRenderStateMixin {

    @Shadow
    @Final
    private class_11767 comp_4637;

    /**
     * Only the NEAREST constant read inside comp_4056 is swapped; any other filter that method
     * picks passes through unchanged.
     */
    @ModifyExpressionValue(method = "comp_4056", at = @At(value = "FIELD", target = "Lcom/mojang/blaze3d/textures/FilterMode;NEAREST:Lcom/mojang/blaze3d/textures/FilterMode;"))
    private FilterMode dradanor$smoothLyrics(FilterMode filter) {
        // Checked per glyph, so lyric glyphs and ordinary glyphs drawn in the same frame can still
        // get different filters.
        return LyricFont.isSmooth(comp_4637.comp_4629()) ? FilterMode.LINEAR : filter;
    }
}
