package dev.dradanor.mixin;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Records which glyph atlas belongs to which font for LyricFont, and gives
 * atlases that LyricFont marks as smooth a linear-filtered sampler.
 */
@Mixin(net.minecraft.class_11642.class)
public class GlyphBakerMixin {

    @org.spongepowered.asm.mixin.Shadow
    @org.spongepowered.asm.mixin.Final
    private net.minecraft.class_2960 field_61622;

    @com.llamalad7.mixinextras.injector.ModifyExpressionValue(method = "method_72797", at = @org.spongepowered.asm.mixin.injection.At(value = "NEW", target = "Lnet/minecraft/class_380;"))
    private net.minecraft.class_380 dradanor$noteLyricAtlas(net.minecraft.class_380 atlas) {
        dev.dradanor.module.hud.LyricFont.noteAtlas(this.field_61622, atlas.method_71659());
        if (dev.dradanor.module.hud.LyricFont.isSmooth(atlas.method_71659())) {
            ((AbstractTextureAccessor) atlas).dradanor$setSampler(
                    com.mojang.blaze3d.systems.RenderSystem.getSamplerCache().method_75297(com.mojang.blaze3d.textures.FilterMode.LINEAR));
        }
        return atlas;
    }
}
