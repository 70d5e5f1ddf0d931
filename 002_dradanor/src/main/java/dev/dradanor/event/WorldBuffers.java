package dev.dradanor.event;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

/**
 * The buffers modules draw into during one level render pass, one per render type. Vertices are
 * written already transformed, so {@link #endBatch()} hands each buffer to the frame's submit
 * collector under an identity pose, in the order the types were first asked for.
 */
public class WorldBuffers {
    private final SubmitNodeCollector collector;
    private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

    public WorldBuffers(SubmitNodeCollector collector) {
        this.collector = collector;
    }

    public VertexConsumer getBuffer(RenderType type) {
        return buffers.computeIfAbsent(type, t -> new BufferBuilder());
    }

    /** Submits a line of text at (x, y) under the pose (a copy is kept, as the pose stack moves on). */
    public void drawText(Font font, String text, float x, float y, int color, boolean shadow, Matrix4f pose,
            Font.DisplayMode displayMode, int backgroundColor, int light) {
        collector.submitText(new SubmitNodeCollector.SubmittedText(new Matrix4f(pose), x, y, text, color, shadow,
                displayMode, backgroundColor, light));
    }

    /** Submits everything drawn so far and starts empty again. */
    public void endBatch() {
        PoseStack identity = new PoseStack();
        for (Map.Entry<RenderType, BufferBuilder> entry : buffers.entrySet()) {
            BufferBuilder recorded = entry.getValue();
            if (recorded.vertices().isEmpty()) continue;
            collector.submitCustomGeometry(identity, entry.getKey(), (pose, out) -> {
                for (BufferBuilder.Vertex v : recorded.vertices()) {
                    out.addVertex(v.x, v.y, v.z).setColor(v.color).setUv(v.u, v.v).setOverlay(v.overlay)
                        .setLight(v.light).setNormal(v.normalX, v.normalY, v.normalZ).setLineWidth(v.lineWidth);
                }
            });
        }
        buffers.clear();
    }
}
