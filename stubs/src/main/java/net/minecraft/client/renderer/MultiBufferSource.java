package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Stand-in for the game's MultiBufferSource, written from this project's calls alone: one vertex
 * buffer per render type.
 */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Keeps a recording buffer per render type. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new BufferBuilder());
        }
    }
}
