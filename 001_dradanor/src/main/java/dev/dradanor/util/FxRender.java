package dev.dradanor.util;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import dev.dradanor.event.Render3DEvent;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared render pipelines, layers and geometry helpers for effects.
 * Pipelines and layers are built once here and reused by every caller.
 */
public final class FxRender {
    public static final class_2960 GLOW = class_2960.method_60655("dradanor", "textures/fx/glow.png");

    private static final RenderPipeline QUADS = colorPipeline("fx_quads", BlendFunction.TRANSLUCENT, true);
    private static final RenderPipeline QUADS_XRAY = colorPipeline("fx_quads_xray", BlendFunction.TRANSLUCENT, false);
    private static final RenderPipeline LIGHT = colorPipeline("fx_light", BlendFunction.LIGHTNING, true);
    private static final RenderPipeline LIGHT_XRAY = colorPipeline("fx_light_xray", BlendFunction.LIGHTNING, false);
    private static final RenderPipeline SOLID_QUADS = class_10799.method_67887(
            Pipelines.depth(RenderPipeline.builder(class_10799.field_56860)
                    .withLocation(class_2960.method_60655("dradanor", "pipeline/fx_solid_quads")).withCull(false), true, true)
                    .build());
    private static final RenderPipeline SPRITES = texturePipeline("fx_sprites", BlendFunction.TRANSLUCENT, true, false);
    private static final RenderPipeline SPRITES_XRAY = texturePipeline("fx_sprites_xray", BlendFunction.TRANSLUCENT, false, false);
    private static final RenderPipeline GLOWS = texturePipeline("fx_glows", BlendFunction.LIGHTNING, true, false);
    private static final RenderPipeline GLOWS_XRAY = texturePipeline("fx_glows_xray", BlendFunction.LIGHTNING, false, false);
    private static final RenderPipeline SOLID_SPRITES = texturePipeline("fx_solid_sprites", BlendFunction.TRANSLUCENT, true, true);

    private static final class_1921 QUADS_LAYER = colorLayer("fx_quads", QUADS);
    private static final class_1921 QUADS_XRAY_LAYER = colorLayer("fx_quads_xray", QUADS_XRAY);
    private static final class_1921 LIGHT_LAYER = colorLayer("fx_light", LIGHT);
    private static final class_1921 LIGHT_XRAY_LAYER = colorLayer("fx_light_xray", LIGHT_XRAY);
    private static final class_1921 SOLID_QUADS_LAYER = colorLayer("fx_solid_quads", SOLID_QUADS);
    private static final class_1921 SOLID_DETAIL_LAYER = colorLayer("fx_solid_detail", SOLID_QUADS);
    private static final Map<String, class_1921> TEXTURE_LAYERS = new HashMap<>();
    private static final int FULL_ALPHA = 0xFF000000;

    private FxRender() {}

    private static RenderPipeline colorPipeline(String name, BlendFunction blend, boolean depthTest) {
        var builder = RenderPipeline.builder(class_10799.field_56860)
                .withLocation(class_2960.method_60655("dradanor", "pipeline/" + name)).withCull(false);
        return class_10799.method_67887(Pipelines.depth(Pipelines.blend(builder, blend), depthTest, false).build());
    }

    private static RenderPipeline texturePipeline(String name, BlendFunction blend, boolean depthTest, boolean depthWrite) {
        var builder = RenderPipeline.builder(class_10799.field_56864)
                .withLocation(class_2960.method_60655("dradanor", "pipeline/" + name)).withCull(false);
        return class_10799.method_67887(Pipelines.depth(Pipelines.blend(builder, blend), depthTest, depthWrite).build());
    }

    private static class_1921 colorLayer(String name, RenderPipeline pipeline) {
        return class_1921.method_75940("dradanor_" + name,
                class_12247.method_75927(pipeline).method_75937().method_75938());
    }

    private static class_1921 textureLayer(RenderPipeline pipeline, String name, class_2960 texture) {
        return TEXTURE_LAYERS.computeIfAbsent(name + "/" + texture, key -> class_1921.method_75940("dradanor_" + name,
                class_12247.method_75927(pipeline).method_75934("Sampler0", texture)
                        .method_75937().method_75938()));
    }

    /** Alpha-blended sprite layer for the given texture. */
    public static class_1921 spriteLayer(class_2960 texture) {
        return textureLayer(SPRITES, "fx_sprites", texture);
    }

    public static class_4588 quads(Render3DEvent event, boolean light, boolean throughWalls) {
        class_1921 layer = light ? (throughWalls ? LIGHT_XRAY_LAYER : LIGHT_LAYER)
                : (throughWalls ? QUADS_XRAY_LAYER : QUADS_LAYER);
        return event.consumers().getBuffer(layer);
    }

    public static class_4588 textured(Render3DEvent event, class_2960 texture, boolean light, boolean throughWalls) {
        RenderPipeline pipeline = light ? (throughWalls ? GLOWS_XRAY : GLOWS)
                : (throughWalls ? SPRITES_XRAY : SPRITES);
        return event.consumers().getBuffer(textureLayer(pipeline, pipeline.getLocation().method_12832(), texture));
    }

    public static class_4588 solid(Render3DEvent event, class_2960 texture) {
        return event.consumers().getBuffer(textureLayer(SOLID_SPRITES, "fx_solid_sprites", texture));
    }

    public static class_4588 solidQuads(Render3DEvent event) {
        return event.consumers().getBuffer(SOLID_QUADS_LAYER);
    }

    /** Solid fill layer for small detail geometry. Uses the same pipeline as {@link #solidQuads} but is a
     *  separate layer, so it is batched on its own. */
    public static class_4588 solidDetail(Render3DEvent event) {
        return event.consumers().getBuffer(SOLID_DETAIL_LAYER);
    }

    public static class_4588 lines(Render3DEvent event) {
        return event.consumers().getBuffer(class_12249.method_76668());
    }

    // ---- world-space composition -----------------------------------------------------------

    public static void glow(Render3DEvent event, class_4588 consumer, class_243 pos, float radius, int color) {
        class_243 cam = event.camera().field_63078;
        billboard(event, consumer, (float) (pos.field_1352 - cam.field_1352), (float) (pos.field_1351 - cam.field_1351),
                (float) (pos.field_1350 - cam.field_1350), radius, 0F, color);
    }

    /** A camera-facing textured quad. {@code roll} rotates the sprite, in radians. */
    public static void billboard(Render3DEvent event, class_4588 consumer,
                                 float x, float y, float z, float radius, float roll, int color) {
        Quaternionf orientation = event.camera().field_63081;
        float cos = (float) Math.cos(roll) * radius;
        float sin = (float) Math.sin(roll) * radius;
        Vector3f right = new Vector3f(cos, sin, 0F).rotate(orientation);
        Vector3f up = new Vector3f(-sin, cos, 0F).rotate(orientation);
        class_4587.class_4665 entry = event.matrices().method_23760();
        textured(consumer, entry, x - right.x - up.x, y - right.y - up.y, z - right.z - up.z, 0F, 1F, color);
        textured(consumer, entry, x + right.x - up.x, y + right.y - up.y, z + right.z - up.z, 1F, 1F, color);
        textured(consumer, entry, x + right.x + up.x, y + right.y + up.y, z + right.z + up.z, 1F, 0F, color);
        textured(consumer, entry, x - right.x + up.x, y - right.y + up.y, z - right.z + up.z, 0F, 0F, color);
    }

    public static void textured(class_4588 consumer, class_4587.class_4665 entry, float x, float y, float z, float u, float v, int color) {
        consumer.method_56824(entry, x, y, z).method_22913(u, v).method_39415(color);
    }

    public static void vertex(class_4588 consumer, class_4587.class_4665 entry, float x, float y, float z, int color) {
        consumer.method_56824(entry, x, y, z).method_39415(color);
    }

    public static void quad(class_4588 consumer, class_4587.class_4665 entry, float ax, float ay, float az, int ca,
                            float bx, float by, float bz, int cb, float cx, float cy, float cz, int cc,
                            float dx, float dy, float dz, int cd) {
        vertex(consumer, entry, ax, ay, az, ca);
        vertex(consumer, entry, bx, by, bz, cb);
        vertex(consumer, entry, cx, cy, cz, cc);
        vertex(consumer, entry, dx, dy, dz, cd);
    }

    public static void triangle(class_4588 consumer, class_4587.class_4665 entry, float ax, float ay, float az, int ca,
                                float bx, float by, float bz, int cb, float cx, float cy, float cz, int cc) {
        quad(consumer, entry, ax, ay, az, ca, bx, by, bz, cb, cx, cy, cz, cc, cx, cy, cz, cc);
    }

    /** A width-wide ribbon in the X/Y plane (faces ±Z). */
    public static void strokeXY(class_4588 consumer, class_4587.class_4665 entry, float x1, float y1, float x2, float y2,
                                float width, int c1, int c2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length < 1e-5F) {
            return;
        }
        float nx = -dy / length * width / 2F;
        float ny = dx / length * width / 2F;
        quad(consumer, entry, x1 - nx, y1 - ny, 0F, c1, x2 - nx, y2 - ny, 0F, c2,
                x2 + nx, y2 + ny, 0F, c2, x1 + nx, y1 + ny, 0F, c1);
    }

    /** A width-wide ribbon in the horizontal plane at height {@code y}. */
    public static void strokeXZ(class_4588 consumer, class_4587.class_4665 entry, float x1, float z1, float x2, float z2,
                                float y, float width, int c1, int c2) {
        float dx = x2 - x1;
        float dz = z2 - z1;
        float length = (float) Math.sqrt(dx * dx + dz * dz);
        if (length < 1e-5F) {
            return;
        }
        float nx = -dz / length * width / 2F;
        float nz = dx / length * width / 2F;
        quad(consumer, entry, x1 - nx, y, z1 - nz, c1, x2 - nx, y, z2 - nz, c2,
                x2 + nx, y, z2 + nz, c2, x1 + nx, y, z1 + nz, c1);
    }

    /**
     * A flat annulus in the horizontal plane at height {@code y}. The RingColor is queried for every vertex
     * with its fraction of the way around the ring and whether it sits on the inner edge.
     */
    public static void ring(class_4588 consumer, class_4587.class_4665 entry, float inner, float outer, float y,
                            int segments, RingColor color) {
        for (int i = 0; i < segments; i++) {
            float t1 = (float) i / segments;
            float t2 = (float) (i + 1) / segments;
            double a1 = t1 * Math.PI * 2D;
            double a2 = t2 * Math.PI * 2D;
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);
            float c2 = (float) Math.cos(a2);
            float s2 = (float) Math.sin(a2);
            quad(consumer, entry, c1 * inner, y, s1 * inner, color.at(t1, true),
                    c2 * inner, y, s2 * inner, color.at(t2, true),
                    c2 * outer, y, s2 * outer, color.at(t2, false),
                    c1 * outer, y, s1 * outer, color.at(t1, false));
        }
    }

    /** Fraction of the way around the ring, plus whether the vertex sits on the inner edge. */
    @FunctionalInterface
    public interface RingColor {
        int at(float t, boolean inner);
    }

    public static void line(class_4588 consumer, class_4587.class_4665 entry, float x1, float y1, float z1, float x2, float y2, float z2, int color, float width) {
        Vector3f normal = new Vector3f(x2 - x1, y2 - y1, z2 - z1);
        if (normal.lengthSquared() < 1e-10F) {
            return;
        }
        normal.normalize();
        consumer.method_56824(entry, x1, y1, z1).method_39415(color).method_61959(entry, normal).method_75298(width);
        consumer.method_56824(entry, x2, y2, z2).method_39415(color).method_61959(entry, normal).method_75298(width);
    }

    // ---- color math -----------------------------------------------------------------------

    public static int fade(int color, float alpha) {
        int a = (int) ((color >>> 24) * Math.max(0F, Math.min(1F, alpha)));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /** Linear blend between two ARGB colors, alpha included. */
    public static int mix(int a, int b, float t) {
        t = Math.max(0F, Math.min(1F, t));
        int aa = (a >>> 24), ar = a >> 16 & 0xFF, ag = a >> 8 & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24), br = b >> 16 & 0xFF, bg = b >> 8 & 0xFF, bb = b & 0xFF;
        return (int) (aa + (ba - aa) * t) << 24 | (int) (ar + (br - ar) * t) << 16
                | (int) (ag + (bg - ag) * t) << 8 | (int) (ab + (bb - ab) * t);
    }

    public static int lighten(int color, float t) {
        return mix(color, color | 0x00FFFFFF, t);
    }

    public static int darken(int color, float t) {
        return mix(color, color & 0xFF000000, t);
    }

    public static int opaque(int color) {
        return color | FULL_ALPHA;
    }
}
