package dev.dradanor.util;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import dev.dradanor.event.Render3DEvent;

import net.minecraft.class_10799;
import net.minecraft.class_12245;
import net.minecraft.class_12246;
import net.minecraft.class_12247;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3f;

/** 3D drawing helpers for the buffered-immediate render graph. */
public final class RenderUtil {
    private RenderUtil() {}

    private static final RenderPipeline LINES_THROUGH_WALLS_PIPELINE = class_10799.method_67887(
        Pipelines.blend(
            Pipelines.depth(RenderPipeline.builder(class_10799.field_56859)
                    .withLocation(class_2960.method_60655("dradanor", "pipeline/lines_through_walls")),
                false, false),
            BlendFunction.TRANSLUCENT
        ).build()
    );

    private static final RenderPipeline QUADS_THROUGH_WALLS_PIPELINE = class_10799.method_67887(
        Pipelines.depth(RenderPipeline.builder(class_10799.field_56860)
                .withLocation(class_2960.method_60655("dradanor", "pipeline/quads_through_walls"))
                .withCull(false),
            false, false).build()
    );

    private static final class_1921 LINES_THROUGH_WALLS = class_1921.method_75940("dradanor_lines_through_walls",
        class_12247.method_75927(LINES_THROUGH_WALLS_PIPELINE)
            .method_75930(class_12245.field_63976)
            .method_75931(class_12246.field_63983)
            .method_75938());

    private static final class_1921 QUADS_THROUGH_WALLS = class_1921.method_75940("dradanor_quads_through_walls",
        class_12247.method_75927(QUADS_THROUGH_WALLS_PIPELINE)
            .method_75937().method_75938());

    public static void drawBox(Render3DEvent event, class_238 box, int fillColor, int lineColor, float lineWidth) {
        drawBox(event, box, fillColor, lineColor, lineWidth, false);
    }

    /** Draws a filled + outlined world-space box. Pass {@code throughWalls} to draw it visible through blocks. */
    public static void drawBox(Render3DEvent event, class_238 box, int fillColor, int lineColor, float lineWidth, boolean throughWalls) {
        class_243 cam = event.camera().field_63078;
        class_238 b = box.method_989(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4587.class_4665 m = event.matrices().method_23760();

        if (fillColor >>> 24 != 0) {
            class_4588 q = event.consumers().getBuffer(throughWalls ? QUADS_THROUGH_WALLS : class_12249.method_76023());
            float x1 = (float) b.field_1323, y1 = (float) b.field_1322, z1 = (float) b.field_1321;
            float x2 = (float) b.field_1320, y2 = (float) b.field_1325, z2 = (float) b.field_1324;
            quad(q, m, fillColor, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2); // down
            quad(q, m, fillColor, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1); // up
            quad(q, m, fillColor, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1); // north
            quad(q, m, fillColor, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2); // south
            quad(q, m, fillColor, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1); // west
            quad(q, m, fillColor, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2); // east
        }
        if (lineColor >>> 24 != 0) {
            boxEdges(event.consumers().getBuffer(throughWalls ? LINES_THROUGH_WALLS : class_12249.method_76668()), m, b, lineColor, lineWidth);
        }
    }

    /**
     * Draws a box with vertical top→bottom gradient faces. The top face is only drawn when asked.
     */
    public static void drawGradientBox(Render3DEvent event, class_238 box, int topColor, int bottomColor,
                                       int lineColor, boolean topFace, float lineWidth) {
        class_243 cam = event.camera().field_63078;
        class_238 b = box.method_989(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4587.class_4665 m = event.matrices().method_23760();
        float x1 = (float) b.field_1323, y1 = (float) b.field_1322, z1 = (float) b.field_1321;
        float x2 = (float) b.field_1320, y2 = (float) b.field_1325, z2 = (float) b.field_1324;
        if (topColor >>> 24 != 0 || bottomColor >>> 24 != 0) {
            class_4588 q = event.consumers().getBuffer(class_12249.method_76023());
            gradientQuad(q, m, topColor, bottomColor, x1, z1, x2, z1, y1, y2); // north
            gradientQuad(q, m, topColor, bottomColor, x2, z2, x1, z2, y1, y2); // south
            gradientQuad(q, m, topColor, bottomColor, x1, z2, x1, z1, y1, y2); // west
            gradientQuad(q, m, topColor, bottomColor, x2, z1, x2, z2, y1, y2); // east
            if (topFace) quad(q, m, topColor, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1);
        }
        if (lineColor >>> 24 != 0) {
            boxEdges(event.consumers().getBuffer(class_12249.method_76668()), m, b, lineColor, lineWidth);
        }
    }

    private static void gradientQuad(class_4588 q, class_4587.class_4665 m, int top, int bottom,
                                     float ax, float az, float bx, float bz, float y1, float y2) {
        q.method_56824(m, ax, y1, az).method_39415(bottom);
        q.method_56824(m, ax, y2, az).method_39415(top);
        q.method_56824(m, bx, y2, bz).method_39415(top);
        q.method_56824(m, bx, y1, bz).method_39415(bottom);
    }

    /** World-space point one block ahead of the camera along its view direction, used as the start of tracer lines. */
    public static class_243 tracerOrigin(Render3DEvent event) {
        Vector3f fwd = new Vector3f(0, 0, -1).rotate(event.camera().field_63081);
        return event.camera().field_63078.method_1031(fwd.x, fwd.y, fwd.z);
    }

    /** Draws a line between two world-space points (one line vertex per endpoint + the shared normal). */
    public static void drawLine(Render3DEvent event, class_243 from, class_243 to, int color, float lineWidth) {
        drawLine(event, from, to, color, lineWidth, false);
    }

    public static void drawLine(Render3DEvent event, class_243 from, class_243 to, int color, float lineWidth, boolean throughWalls) {
        class_243 cam = event.camera().field_63078;
        class_4587.class_4665 m = event.matrices().method_23760();
        class_4588 c = event.consumers().getBuffer(throughWalls ? LINES_THROUGH_WALLS : class_12249.method_76668());
        Vector3f n = to.method_1020(from).method_46409().normalize();
        c.method_56824(m, (float) (from.field_1352 - cam.field_1352), (float) (from.field_1351 - cam.field_1351), (float) (from.field_1350 - cam.field_1350))
            .method_39415(color).method_61959(m, n).method_75298(lineWidth);
        c.method_56824(m, (float) (to.field_1352 - cam.field_1352), (float) (to.field_1351 - cam.field_1351), (float) (to.field_1350 - cam.field_1350))
            .method_39415(color).method_61959(m, n).method_75298(lineWidth);
    }

    private static void boxEdges(class_4588 c, class_4587.class_4665 m, class_238 b, int color, float w) {
        float x1 = (float) b.field_1323, y1 = (float) b.field_1322, z1 = (float) b.field_1321;
        float x2 = (float) b.field_1320, y2 = (float) b.field_1325, z2 = (float) b.field_1324;
        edge(c, m, x1, y1, z1, x2, y1, z1, color, w);
        edge(c, m, x2, y1, z1, x2, y1, z2, color, w);
        edge(c, m, x2, y1, z2, x1, y1, z2, color, w);
        edge(c, m, x1, y1, z2, x1, y1, z1, color, w);
        edge(c, m, x1, y2, z1, x2, y2, z1, color, w);
        edge(c, m, x2, y2, z1, x2, y2, z2, color, w);
        edge(c, m, x2, y2, z2, x1, y2, z2, color, w);
        edge(c, m, x1, y2, z2, x1, y2, z1, color, w);
        edge(c, m, x1, y1, z1, x1, y2, z1, color, w);
        edge(c, m, x2, y1, z1, x2, y2, z1, color, w);
        edge(c, m, x2, y1, z2, x2, y2, z2, color, w);
        edge(c, m, x1, y1, z2, x1, y2, z2, color, w);
    }

    private static void edge(class_4588 c, class_4587.class_4665 m, float ax, float ay, float az,
                             float bx, float by, float bz, int color, float w) {
        Vector3f n = new Vector3f(bx - ax, by - ay, bz - az).normalize();
        c.method_56824(m, ax, ay, az).method_39415(color).method_61959(m, n).method_75298(w);
        c.method_56824(m, bx, by, bz).method_39415(color).method_61959(m, n).method_75298(w);
    }

    private static void quad(class_4588 c, class_4587.class_4665 m, int color,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        c.method_56824(m, ax, ay, az).method_39415(color);
        c.method_56824(m, bx, by, bz).method_39415(color);
        c.method_56824(m, cx, cy, cz).method_39415(color);
        c.method_56824(m, dx, dy, dz).method_39415(color);
    }

    /** Billboarded, centered text at a world position. */
    public static void drawText(Render3DEvent event, String text, class_243 pos, int color, float scale) {
        class_327 font = class_310.method_1551().field_1772;
        class_243 cam = event.camera().field_63078;
        class_4587 ms = event.matrices();
        ms.method_22903();
        ms.method_46416((float) (pos.field_1352 - cam.field_1352), (float) (pos.field_1351 - cam.field_1351), (float) (pos.field_1350 - cam.field_1350));
        ms.method_22907(event.camera().field_63081);
        ms.method_22905(scale / 16f, -scale / 16f, scale / 16f);
        float x = -font.method_1727(text) / 2f;
        // 9 is the font's line height; 15728880 is full-bright light
        event.consumers().drawText(font, text, x, -9 / 2f, color,
            true, ms.method_23760().method_23761(), class_327.class_6415.field_33994, 0, 15728880);
        ms.method_22909();
    }
}
