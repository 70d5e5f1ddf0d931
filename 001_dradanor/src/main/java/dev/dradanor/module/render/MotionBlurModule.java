package dev.dradanor.module.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.dradanor.mixin.GameRendererAccessor;
import dev.dradanor.mixin.PostEffectPassAccessor;
import dev.dradanor.mixin.PostEffectProcessorAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import java.nio.ByteBuffer;

import net.minecraft.class_276;
import net.minecraft.class_279;
import net.minecraft.class_283;
import net.minecraft.class_2960;
import net.minecraft.class_9909;
import net.minecraft.class_9960;

import org.lwjgl.system.MemoryStack;

/**
 * Blends each frame with the previous ones through the "motion_blur" post
 * effect. The weight is normalised to 60fps, so the trail is the same length
 * at any framerate.
 */
public class MotionBlurModule extends dev.dradanor.module.Module {

    private static final class_2960 EFFECT = class_2960.method_60655("dradanor", "motion_blur");

    // Per-60fps-frame weight the previous frame keeps.
    private final NumberSetting strength = add(new NumberSetting("Strength", "How long the smear trails (at 60 fps)", 0.55, 0.05, 0.9, 0.05));

    /**
     * 0 means no blurred frame yet, so the first one assumes 1/60 s.
     */
    private long last;

    public MotionBlurModule() {
        super("Motion Blur", "The world smears as you turn and move", Category.COSMETIC);
    }

    @Override
    protected void onDisable() {
        last = 0L;
    }

    /**
     * Runs the blur effect over the main render target.
     */
    public void apply() {
        if (!isEnabled() || mc.field_1687 == null) return;

        class_279 effect = mc.method_62887().method_62941(EFFECT, class_9960.field_53902);
        if (effect == null) return;

        long now = System.nanoTime();
        // Clamped, so a stalled frame doesn't become a stretched-out blur.
        float dt = last == 0L ? 1f / 60f : Math.min(0.25f, (now - last) / 1_000_000_000f);
        last = now;

        // Weight carried into this frame: strength^(dt*60), so equal time is an
        // equal smear at any framerate.
        float keep = (float) Math.pow(strength.get(), dt * 60f);

        // Only the first pass gets its BlurConfig written. If that buffer is absent, no blur is
        // drawn this frame.
        class_283 pass = ((PostEffectProcessorAccessor) effect).dradanor$getPasses().get(0);
        GpuBuffer config = ((PostEffectPassAccessor) pass).dradanor$getUniformBuffers().get("BlurConfig");
        if (config == null) return;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            // std140 pads the value to a 16-byte vec4. Only x carries keep.
            ByteBuffer data = Std140Builder.onStack(stack, 16).putVec4(keep, 0f, 0f, 0f).get();
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(config.slice(), data);
        }

        class_276 main = Mc.mainRenderTarget();
        class_9909 graph = new class_9909();
        // A new graph is built on each call, and the main target is both the input and the output
        // of the effect.
        class_279.class_9961 targets = class_279.class_9961.method_62241(class_279.field_53104, graph.method_61914("main", main));
        effect.method_62234(graph, main.field_1482, main.field_1481, targets);
        graph.method_61909(((GameRendererAccessor) mc.field_1773).dradanor$getPool());
    }
}
