/*
 * Gives read access to the RenderSetup held in RenderType's state field, which RenderSetupAccessor
 * can then read textures from.
 */
package dev.dradanor.mixin;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.class)
public interface RenderTypeAccessor {

    @Accessor("state")
    RenderSetup dradanor$getState();
}
