package dev.dradanor.util;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;

/// Depth and blend settings for render pipeline builders, kept behind a single
/// signature apiece.
public final class Pipelines {
    private Pipelines() {}

    /// Sets whether the new pipeline tests against the world depth buffer and
    /// whether it writes depth.
    public static RenderPipeline.Builder depth(
            RenderPipeline.Builder builder, boolean test, boolean write) {
        return builder.withDepthWrite(write)
                .withDepthTestFunction(test
                        ? DepthTestFunction.LEQUAL_DEPTH_TEST
                        : DepthTestFunction.NO_DEPTH_TEST);
    }

    /// Sets the blend.
    public static RenderPipeline.Builder blend(
            RenderPipeline.Builder builder,
            BlendFunction blend) {
        return builder.withBlend(blend);
    }
}
