package dev.dradanor.mixin;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.Map;

import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a post-effect pass's uniform buffers by name. */
@Mixin(class_283.class)
public interface PostEffectPassAccessor {

    @Accessor("field_60123")
    Map<String, GpuBuffer> dradanor$getUniformBuffers();
}
