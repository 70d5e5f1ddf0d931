/*
 * Registers the render pipelines and render types used for 3D effects, and writes vertices for
 * quads, triangles, strokes, rings, lines and camera-facing billboards. Callers first pick a
 * VertexConsumer from the Render3DEvent's consumers through quads, textured, onTop, solid,
 * solidQuads, solidDetail or lines, then feed it geometry with the vertex helpers. Most pipelines
 * come in pairs with and without depth testing, using translucent or lightning blending. Textured
 * render types are built per texture on first use and cached. The int helpers at the end blend
 * packed ARGB colors.
 */
package dev.dradanor.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.dradanor.event.Render3DEvent;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FxRender {
    public static final Identifier GLOW = Identifier.fromNamespaceAndPath("dradanor", "textures/fx/glow.png");

    /**
     * Color-only pipelines: the boolean turns depth testing on or off, and none of them write
     * depth.
     */
    private static final RenderPipeline QUADS = colorPipeline("fx_quads", BlendFunction.TRANSLUCENT, true);
    private static final RenderPipeline QUADS_XRAY = colorPipeline("fx_quads_xray", BlendFunction.TRANSLUCENT, false);
    private static final RenderPipeline LIGHT = colorPipeline("fx_light", BlendFunction.LIGHTNING, true);
    private static final RenderPipeline LIGHT_XRAY = colorPipeline("fx_light_xray", BlendFunction.LIGHTNING, false);
    /**
     * Unlike the other color pipelines, this one skips Pipelines.blend and both tests and writes
     * depth, so its surfaces hide what is drawn behind them afterwards.
     */
    private static final RenderPipeline SOLID_QUADS = RenderPipelines.register(Pipelines
            .depth(RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
                    .withLocation(Identifier.fromNamespaceAndPath("dradanor", "pipeline/fx_solid_quads"))
                    .withCull(false), true, true)
            .build());

    /**
     * For textured pipelines the booleans are depth test and depth write. SPRITES_ON_TOP does
     * neither, and SOLID_SPRITES does both.
     */
    private static final RenderPipeline SPRITES = texturePipeline("fx_sprites", BlendFunction.TRANSLUCENT, true, false);
    private static final RenderPipeline SPRITES_XRAY = texturePipeline("fx_sprites_xray", BlendFunction.TRANSLUCENT, false, false);
    private static final RenderPipeline SPRITES_ON_TOP = texturePipeline("fx_sprites_on_top", BlendFunction.TRANSLUCENT, false, true);
    private static final RenderPipeline GLOWS = texturePipeline("fx_glows", BlendFunction.LIGHTNING, true, false);
    private static final RenderPipeline GLOWS_XRAY = texturePipeline("fx_glows_xray", BlendFunction.LIGHTNING, false, false);
    private static final RenderPipeline SOLID_SPRITES = texturePipeline("fx_solid_sprites", BlendFunction.TRANSLUCENT, true, true);

    private static final RenderType QUADS_LAYER = colorLayer("fx_quads", QUADS);
    private static final RenderType QUADS_XRAY_LAYER = colorLayer("fx_quads_xray", QUADS_XRAY);
    private static final RenderType LIGHT_LAYER = colorLayer("fx_light", LIGHT);
    private static final RenderType LIGHT_XRAY_LAYER = colorLayer("fx_light_xray", LIGHT_XRAY);
    private static final RenderType SOLID_QUADS_LAYER = colorLayer("fx_solid_quads", SOLID_QUADS);
    /**
     * A second render type over the same pipeline as SOLID_QUADS_LAYER, under its own name.
     */
    private static final RenderType SOLID_DETAIL_LAYER = colorLayer("fx_solid_detail", SOLID_QUADS);
    /**
     * Textured render types keyed by name + "/" + texture, filled by textureLayer.
     */
    private static final Map<String, RenderType> TEXTURE_LAYERS = new HashMap<>();
    private static final int FULL_ALPHA = 0xFF000000;

    private FxRender() {
    }

    private static RenderPipeline colorPipeline(String name, BlendFunction blend, boolean depthTest) {
        RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("dradanor", "pipeline/" + name))
                .withCull(false);
        // Blending is set before the depth options, and depth writing is always passed as false
        // here.
        return RenderPipelines.register(Pipelines.depth(Pipelines.blend(builder, blend), depthTest, false).build());
    }

    private static RenderPipeline texturePipeline(String name, BlendFunction blend, boolean depthTest, boolean depthWrite) {
        RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("dradanor", "pipeline/" + name))
                .withCull(false);
        return RenderPipelines.register(Pipelines.depth(Pipelines.blend(builder, blend), depthTest, depthWrite).build());
    }

    private static RenderType colorLayer(String name, RenderPipeline pipeline) {
        return RenderType.create("dradanor_" + name, RenderSetup.builder(pipeline)
                .sortOnUpload()
                .createRenderSetup());
    }

    private static RenderType textureLayer(RenderPipeline pipeline, String name, Identifier texture) {
        // The name is part of the key, so the same texture under different names yields different
        // render types. The pipeline itself is not in the key, so a name must always be used with
        // the same pipeline.
        return TEXTURE_LAYERS.computeIfAbsent(name + "/" + texture, key -> RenderType.create("dradanor_" + name,
                RenderSetup.builder(pipeline)
                        .withTexture("Sampler0", texture)
                        .sortOnUpload()
                        .createRenderSetup()));
    }

    public static RenderType spriteLayer(Identifier texture) {
        return textureLayer(SPRITES, "fx_sprites", texture);
    }

    public static VertexConsumer quads(Render3DEvent event, boolean light, boolean throughWalls) {
        // light selects the lightning-blended pipelines and throughWalls the variants without
        // depth testing.
        RenderType layer = light
                ? (throughWalls ? LIGHT_XRAY_LAYER : LIGHT_LAYER)
                : (throughWalls ? QUADS_XRAY_LAYER : QUADS_LAYER);
        return event.consumers().getBuffer(layer);
    }

    public static VertexConsumer textured(Render3DEvent event, Identifier texture, boolean light, boolean throughWalls) {
        RenderPipeline pipeline = light
                ? (throughWalls ? GLOWS_XRAY : GLOWS)
                : (throughWalls ? SPRITES_XRAY : SPRITES);
        // The cache name is the pipeline's location path, e.g. "pipeline/fx_glows" for GLOWS, as
        // set by texturePipeline.
        return event.consumers().getBuffer(textureLayer(pipeline, pipeline.getLocation().getPath(), texture));
    }

    public static VertexConsumer onTop(Render3DEvent event, Identifier texture) {
        // This layer has no depth test, so the texture shows through anything drawn in front of
        // it.
        return event.consumers().getBuffer(textureLayer(SPRITES_ON_TOP, "fx_sprites_on_top", texture));
    }

    public static VertexConsumer solid(Render3DEvent event, Identifier texture) {
        // This textured layer tests and writes depth, so it occludes later geometry like opaque
        // surfaces.
        return event.consumers().getBuffer(textureLayer(SOLID_SPRITES, "fx_solid_sprites", texture));
    }

    public static VertexConsumer solidQuads(Render3DEvent event) {
        return event.consumers().getBuffer(SOLID_QUADS_LAYER);
    }

    public static VertexConsumer solidDetail(Render3DEvent event) {
        return event.consumers().getBuffer(SOLID_DETAIL_LAYER);
    }

    public static VertexConsumer lines(Render3DEvent event) {
        return event.consumers().getBuffer(RenderTypes.linesTranslucent());
    }

    public static void glow(Render3DEvent event, VertexConsumer consumer, Vec3 pos, float radius, int color) {
        // Subtracts the camera position so the billboard is placed relative to the camera, with no
        // roll.
        Vec3 cam = event.camera().pos;
        billboard(event, consumer, (float) (pos.x - cam.x), (float) (pos.y - cam.y), (float) (pos.z - cam.z), radius, 0F, color);
    }

    /**
     * Right and up are (radius·cos roll, radius·sin roll, 0) and its perpendicular, rotated by the
     * camera orientation, so the square faces the camera with sides of 2·radius. Corners go
     * bottom-left, bottom-right, top-right, top-left with UVs (0,1), (1,1), (1,0), (0,0). For roll
     * 0 and radius 1, right is the camera's x axis and up its y axis.
     */
    public static void billboard(Render3DEvent event, VertexConsumer consumer, float x, float y, float z, float radius, float roll, int color) {
        Quaternionf orientation = event.camera().orientation;
        float cos = (float) Math.cos(roll) * radius;
        float sin = (float) Math.sin(roll) * radius;
        Vector3f right = new Vector3f(cos, sin, 0F).rotate(orientation);
        Vector3f up = new Vector3f(-sin, cos, 0F).rotate(orientation);
        PoseStack.Pose entry = event.matrices().last();
        textured(consumer, entry, x - right.x - up.x, y - right.y - up.y, z - right.z - up.z, 0F, 1F, color);
        textured(consumer, entry, x + right.x - up.x, y + right.y - up.y, z + right.z - up.z, 1F, 1F, color);
        textured(consumer, entry, x + right.x + up.x, y + right.y + up.y, z + right.z + up.z, 1F, 0F, color);
        textured(consumer, entry, x - right.x + up.x, y - right.y + up.y, z - right.z + up.z, 0F, 0F, color);
    }

    public static void textured(VertexConsumer consumer, PoseStack.Pose entry, float x, float y, float z, float u, float v, int color) {
        consumer.addVertex(entry, x, y, z).setUv(u, v).setColor(color);
    }

    public static void vertex(VertexConsumer consumer, PoseStack.Pose entry, float x, float y, float z, int color) {
        consumer.addVertex(entry, x, y, z).setColor(color);
    }

    /**
     * Writes the four vertices in the given order without splitting them into triangles, so the
     * buffer's mode decides how they are read.
     */
    public static void quad(VertexConsumer consumer, PoseStack.Pose entry, float ax, float ay, float az, int ca,
                            float bx, float by, float bz, int cb, float cx, float cy, float cz, int cc,
                            float dx, float dy, float dz, int cd) {
        vertex(consumer, entry, ax, ay, az, ca);
        vertex(consumer, entry, bx, by, bz, cb);
        vertex(consumer, entry, cx, cy, cz, cc);
        vertex(consumer, entry, dx, dy, dz, cd);
    }

    public static void triangle(VertexConsumer consumer, PoseStack.Pose entry, float ax, float ay, float az, int ca,
                                float bx, float by, float bz, int cb, float cx, float cy, float cz, int cc) {
        // Repeats the third vertex as the fourth, making a degenerate quad so a triangle fits a
        // quad-mode buffer.
        quad(consumer, entry, ax, ay, az, ca, bx, by, bz, cb, cx, cy, cz, cc, cx, cy, cz, cc);
    }

    /**
     * Makes a flat band in the z=0 plane: (nx, ny) is the segment's unit perpendicular times half
     * the width. For (0,0) to (2,0) with width 1, n is (0, 0.5), giving corners (0,-0.5),
     * (2,-0.5), (2,0.5), (0,0.5), with c1 at the start and c2 at the end.
     */
    public static void strokeXY(VertexConsumer consumer, PoseStack.Pose entry, float x1, float y1, float x2, float y2,
                                float width, int c1, int c2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than 0.00001 are skipped, since dividing by their length would blow up
        // the perpendicular.
        if (length < 0.00001F) return;
        float nx = -dy / length * width / 2F;
        float ny = dx / length * width / 2F;
        quad(consumer, entry,
                x1 - nx, y1 - ny, 0F, c1,
                x2 - nx, y2 - ny, 0F, c2,
                x2 + nx, y2 + ny, 0F, c2,
                x1 + nx, y1 + ny, 0F, c1);
    }

    /**
     * Same construction as strokeXY, in the horizontal plane at height y, with the perpendicular
     * taken in x and z.
     */
    public static void strokeXZ(VertexConsumer consumer, PoseStack.Pose entry, float x1, float z1, float x2, float z2,
                               float y, float width, int c1, int c2) {
        float dx = x2 - x1;
        float dz = z2 - z1;
        float length = (float) Math.sqrt(dx * dx + dz * dz);
        if (length < 0.00001F) return;
        float nx = -dz / length * width / 2F;
        float nz = dx / length * width / 2F;
        quad(consumer, entry,
                x1 - nx, y, z1 - nz, c1,
                x2 - nx, y, z2 - nz, c2,
                x2 + nx, y, z2 + nz, c2,
                x1 + nx, y, z1 + nz, c1);
    }

    /**
     * Draws an annulus around the origin at height y as one quad per segment, from angle
     * 2π·i/segments to 2π·(i+1)/segments. The color callback gets that fraction t in [0,1] and
     * whether the vertex is on the inner edge. A segment count of 0 or less draws nothing.
     */
    public static void ring(VertexConsumer consumer, PoseStack.Pose entry, float inner, float outer, float y,
                            int segments, RingColor color) {
        for (int i = 0; i < segments; i++) {
            float t1 = (float) i / segments;
            float t2 = (float) (i + 1) / segments;
            double a1 = t1 * Math.PI * 2;
            double a2 = t2 * Math.PI * 2;
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float c2 = (float) Math.cos(a2), s2 = (float) Math.sin(a2);
            quad(consumer, entry,
                    c1 * inner, y, s1 * inner, color.at(t1, true),
                    c2 * inner, y, s2 * inner, color.at(t2, true),
                    c2 * outer, y, s2 * outer, color.at(t2, false),
                    c1 * outer, y, s1 * outer, color.at(t1, false));
        }
    }

    public static void line(VertexConsumer consumer, PoseStack.Pose entry, float x1, float y1, float z1,
                            float x2, float y2, float z2, int color, float width) {
        Vector3f normal = new Vector3f(x2 - x1, y2 - y1, z2 - z1);
        // A line whose squared length is under 1e-10 has no usable direction and is dropped.
        if (normal.lengthSquared() < 1.0E-10F) return;
        normal.normalize();
        // Both endpoints carry the same normalized direction as their normal, along with the given
        // width.
        consumer.addVertex(entry, x1, y1, z1).setColor(color).setNormal(entry, normal).setLineWidth(width);
        consumer.addVertex(entry, x2, y2, z2).setColor(color).setNormal(entry, normal).setLineWidth(width);
    }

    /**
     * Scales only the alpha byte, by alpha clamped to [0,1]. For example, 0x80FF0000 at 0.5 gives
     * alpha 0x40.
     */
    public static int fade(int color, float alpha) {
        int a = (int) ((color >>> 24) * Math.max(0F, Math.min(1F, alpha)));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Interpolates each ARGB channel linearly with t clamped to [0,1], truncating toward zero.
     * Mixing 0xFF000000 and 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
     */
    public static int mix(int a, int b, float t) {
        t = Math.max(0F, Math.min(1F, t));
        int aa = a >>> 24, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = b >>> 24, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return ((int) (aa + (ba - aa) * t) << 24)
                | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8)
                | (int) (ab + (bb - ab) * t);
    }

    public static int lighten(int color, float t) {
        // Moves toward white while keeping the alpha, since only the RGB bits of the target are
        // set.
        return mix(color, color | 0x00FFFFFF, t);
    }

    public static int darken(int color, float t) {
        // Moves toward black while keeping the alpha.
        return mix(color, color & 0xFF000000, t);
    }

    public static int opaque(int color) {
        return color | FULL_ALPHA;
    }

    /**
     * Gives a ring vertex color from its angular fraction t and whether it lies on the inner edge.
     */
    @FunctionalInterface
    public interface RingColor {
        int at(float t, boolean inner);
    }
}
