/*
 * Exposes the textures field of RenderSetup through a getter; no setter is generated.
 */
package dev.dradanor.mixin;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderSetup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderSetup.class)
public interface RenderSetupAccessor {

    @Accessor("textures")
    Map<String, ?> dradanor$getTextures();
}
