/*
 * Each 3D render frame, this module draws a replacement sky: a latitude-longitude sphere of quads
 * around the origin of the event's current pose, at the distance given by skyDistance(). The quads
 * go into the buffer for the Astral look's RenderType over a white texture. Nothing is drawn
 * without a level or when hasSky() is false. Every vertex gets UVs projected from below,
 * full-bright light and an upward normal, so the void shader alone decides the colour.
 */
package dev.dradanor.module.effects;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dradanor.event.Render3DEvent;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;

/**
 * The sky, replaced: a sphere of quads around the eye at sky distance, drawn
 * with the Astral void look.
 */
public class AstralSkyModule extends SkyFxModule {
    private static final Identifier WHITE = texture("astral_white");
    /**
     * RINGS splits elevation from +90 to -90 into bands of 7.5 degrees, and SEGMENTS splits
     * longitude into slices of 5.625 degrees, giving 24 × 64 = 1536 quads.
     */
    private static final int RINGS = 24;
    private static final int SEGMENTS = 64;

    private final AstralLook look = new AstralLook("sky", this::add,
            0xFF8A2BFF, 0xFF20D8FF, true);

    public AstralSkyModule() {
        super("Astral Sky", "The sky becomes the Astral void, in its own colours");
    }

    @Override
    public String getInfo() {
        return look.style.getDisplayName();
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.level == null || !hasSky()) {
            return;
        }
        float distance = skyDistance();

        VertexConsumer out = event.consumers().getBuffer(look.type(WHITE));
        PoseStack.Pose pose = event.matrices().last();

        for (int i = 0; i < RINGS; i++) {
            // Row i spans e1 down to e2; for example, i = 0 gives 90 to 82.5, and clamp then pulls
            // the 90 to 89.9.
            double e1 = 90.0 - 180.0 * i / RINGS;
            double e2 = 90.0 - 180.0 * (i + 1) / RINGS;
            for (int j = 0; j < SEGMENTS; j++) {
                double a1 = 360.0 * j / SEGMENTS;
                double a2 = 360.0 * (j + 1) / SEGMENTS;
                // The corners go in order a1e1, a2e1, a2e2, a1e2, walking around each quad.
                vertex(out, pose, direction(a1, clamp(e1)), distance);
                vertex(out, pose, direction(a2, clamp(e1)), distance);
                vertex(out, pose, direction(a2, clamp(e2)), distance);
                vertex(out, pose, direction(a1, clamp(e2)), distance);
            }
        }
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, Vector3f direction, float distance) {
        // u/v project the direction from below the sphere; the floor keeps
        // the spread finite near the nadir
        float spread = 1.0F / Math.max(1.0F + direction.y, 0.15F);
        // At the horizon (y = 0) the spread is 1, so u = x; at the zenith it is 0.5; below y =
        // -0.85 the floor holds it at 1 / 0.15 ≈ 6.67.
        float u = direction.x * spread;
        float v = direction.z * spread;
        Vector3f p = new Vector3f(direction).mul(distance);
        out.addVertex(pose, p.x, p.y, p.z)
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880) // full bright
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    private static double clamp(double elevation) {
        // nudge off the exact pole so longitude stays well defined
        return Math.max(-89.9, Math.min(89.9, elevation));
    }
}
