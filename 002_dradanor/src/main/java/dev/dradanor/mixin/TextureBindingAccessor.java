package dev.dradanor.mixin;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderSetup.TextureBinding.class)
public interface TextureBindingAccessor {

    /**
     * The texture a sampler of a render setup is bound to.
     */
    @Accessor("location")
    Identifier dradanor$getLocation();
}
