/*
 * Collects world-space quads and lines for one frame between begin and submit, then draws them
 * relative to the camera. begin clears both queues and caches the camera position and its right,
 * up and look axes, which depth, ribbon, sprite, flat and band read. The other drawing helpers all
 * end in quad, while line queues segments separately. Storage is flat parallel arrays that double
 * up to MAX_QUADS and MAX_LINES; entries past those caps, or below MIN_ALPHA, are dropped
 * silently. submit writes all quads to one FxRender buffer, sends each line through
 * RenderUtil.drawLine and empties both queues.
 */
package dev.dradanor.util.glyph;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.RenderUtil;

import java.util.Arrays;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_9848;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GlyphCanvas {

    /**
     * Per-frame cap on queued quads; reserveQuad never grows past it, so quadPos stays at most
     * 12,000 × 12 doubles.
     */
    public static final int MAX_QUADS = 12_000;
    private static final int MAX_LINES = 4_000;

    /**
     * Colors whose class_9848.method_61320 value is below this are rejected before they take a
     * slot.
     */
    private static final int MIN_ALPHA = 3;

    private static final int VERTEX_BITS = 9;
    /**
     * Minimum look-axis depth for ribbon ends; since ribbon width scales with depth, ends are
     * clipped to this plane instead of reaching zero or going negative.
     */
    private static final double RIBBON_NEAR = 0.05;

    /**
     * Twelve doubles per quad, four x,y,z corners, at index quad × 12; 3072 matches the 256
     * initial colors and reserveQuad keeps this 12:1 ratio.
     */
    private double[] quadPos = new double[3072];
    private int[] quadColor = new int[256];
    private int quads;

    /**
     * Six doubles per line, two endpoints, parallel to lineColor and lineWidth; 384 = 64 × 6.
     */
    private double[] linePos = new double[384];
    private int[] lineColor = new int[64];
    private float[] lineWidth = new float[64];
    private int lines;

    /**
     * Written only by begin; every reader assumes begin already ran this frame.
     */
    private double camX;
    private double camY;
    private double camZ;
    private double rightX;
    private double rightY;
    private double rightZ;
    private double upX;
    private double upY;
    private double upZ;
    private double lookX;
    private double lookY;
    private double lookZ;

    /**
     * Discards anything still queued, then rotates unit X, Y and −Z by the camera orientation;
     * rotation keeps them unit length, so depth gives true distances.
     */
    public void begin(Render3DEvent event) {
        quads = 0;
        lines = 0;
        class_243 eye = event.camera().field_63078;
        camX = eye.field_1352;
        camY = eye.field_1351;
        camZ = eye.field_1350;
        Quaternionf orientation = event.camera().field_63081;
        Vector3f right = new Vector3f(1, 0, 0).rotate(orientation);
        Vector3f up = new Vector3f(0, 1, 0).rotate(orientation);
        Vector3f forward = new Vector3f(0, 0, -1).rotate(orientation);
        rightX = right.x();
        rightY = right.y();
        rightZ = right.z();
        upX = up.x();
        upY = up.y();
        upZ = up.z();
        lookX = forward.x();
        lookY = forward.y();
        lookZ = forward.z();
    }

    /**
     * Corners are made camera-relative in double before the float cast, so large world coordinates
     * keep precision near the camera; each quad emits four vertices in one color.
     */
    public void submit(Render3DEvent event, boolean onTop) {
        class_4587.class_4665 pose = event.matrices().method_23760();
        if (quads > 0) {
            class_4588 out = FxRender.quads(event, false, onTop);
            double[] q = quadPos;
            for (int i = 0; i < quads; i++) {
                int p = i * 12;
                int c = quadColor[i];
                for (int k = 0; k < 12; k += 3) {
                    out.method_56824(pose,
                            (float) (q[p + k] - camX),
                            (float) (q[p + k + 1] - camY),
                            (float) (q[p + k + 2] - camZ))
                            .method_39415(c);
                }
            }
        }
        // Cleared even when nothing was drawn, so a second submit in the same frame draws nothing
        // new.
        quads = 0;
        // Lines keep world coordinates and are drawn one RenderUtil.drawLine call each, unlike
        // quads, which share one buffer.
        double[] l = linePos;
        for (int i = 0; i < lines; i++) {
            int p = i * 6;
            RenderUtil.drawLine(event,
                    new class_243(l[p], l[p + 1], l[p + 2]),
                    new class_243(l[p + 3], l[p + 4], l[p + 5]),
                    lineColor[i], lineWidth[i], onTop);
        }
        lines = 0;
    }

    public double camX() {
        return camX;
    }

    public double camY() {
        return camY;
    }

    public double camZ() {
        return camZ;
    }

    /**
     * Signed distance along the look axis: positive in front, negative behind; a point 3 blocks
     * straight ahead gives 3.
     */
    public double depth(double x, double y, double z) {
        return (x - camX) * lookX + (y - camY) * lookY + (z - camZ) * lookZ;
    }

    public double distanceSqr(double x, double y, double z) {
        double dx = x - camX;
        double dy = y - camY;
        double dz = z - camZ;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Corners are stored in the order a, b, c, d; nothing is stored when alpha is too low or
     * reserveQuad reports the cap.
     */
    public void quad(double ax, double ay, double az,
                     double bx, double by, double bz,
                     double cx, double cy, double cz,
                     double dx, double dy, double dz, int argb) {

        if (class_9848.method_61320(argb) < MIN_ALPHA || !reserveQuad()) {
            return;
        }
        int p = quads * 12;
        double[] out = quadPos;
        out[p] = ax;
        out[p + 1] = ay;
        out[p + 2] = az;
        out[p + 3] = bx;
        out[p + 4] = by;
        out[p + 5] = bz;
        out[p + 6] = cx;
        out[p + 7] = cy;
        out[p + 8] = cz;
        out[p + 9] = dx;
        out[p + 10] = dy;
        out[p + 11] = dz;
        quadColor[quads++] = argb;
    }

    /**
     * Draws triangle abc as a degenerate quad, last corner repeated, wound so (b−a)×(c−a) points
     * away from o. If that normal's dot with centroid−o is negative, b and c swap. Example:
     * a=(0,0,0), b=(1,0,0), c=(0,1,0), o=(0,0,−1) gives normal (0,0,1), centroid−o=(1/3,1/3,1) and
     * dot 1, so a,b,c stays.
     */
    public void outwardTriangle(double ax, double ay, double az,
                                double bx, double by, double bz,
                                double cx, double cy, double cz,
                                double ox, double oy, double oz, int argb) {

        double ux = bx - ax;
        double uy = by - ay;
        double uz = bz - az;
        double vx = cx - ax;
        double vy = cy - ay;
        double vz = cz - az;
        double nx = uy * vz - uz * vy;
        double ny = uz * vx - ux * vz;
        double nz = ux * vy - uy * vx;
        double mx = (ax + bx + cx) / 3.0 - ox;
        double my = (ay + by + cy) / 3.0 - oy;
        double mz = (az + bz + cz) / 3.0 - oz;
        if (nx * mx + ny * my + nz * mz >= 0.0) {
            quad(ax, ay, az, bx, by, bz, cx, cy, cz, cx, cy, cz, argb);
        } else {
            quad(ax, ay, az, cx, cy, cz, bx, by, bz, bx, by, bz, argb);
        }
    }

    /**
     * The width is kept per line and handed unchanged to RenderUtil.drawLine in submit.
     */
    public void line(double ax, double ay, double az, double bx, double by, double bz, int argb, float width) {
        if (class_9848.method_61320(argb) < MIN_ALPHA || !reserveLine()) {
            return;
        }
        int p = lines * 6;
        double[] out = linePos;
        out[p] = ax;
        out[p + 1] = ay;
        out[p + 2] = az;
        out[p + 3] = bx;
        out[p + 4] = by;
        out[p + 5] = bz;
        lineColor[lines] = argb;
        lineWidth[lines++] = width;
    }

    /**
     * Draws the segment as a camera-facing quad whose half-width at each end is width × 0.5 ×
     * pixel × depth, so under perspective it keeps the same screen width along its length.
     */
    public void ribbon(double ax, double ay, double az, double bx, double by, double bz,
                       int argb, float width, double pixel) {

        double depthA = depth(ax, ay, az);
        double depthB = depth(bx, by, bz);
        // Both ends lie behind the near plane, so nothing of the segment is in front of the
        // camera.
        if (depthA < RIBBON_NEAR && depthB < RIBBON_NEAR) {
            return;
        }
        // Pull just the behind-camera end forward.
        if (depthA < RIBBON_NEAR) {
            // t is the fraction from a to b where depth reaches RIBBON_NEAR; depthA −1 and depthB
            // 3 give t = 1.05 / 4 = 0.2625. The denominator is positive because only a is behind.
            double t = (RIBBON_NEAR - depthA) / (depthB - depthA);
            ax += (bx - ax) * t;
            ay += (by - ay) * t;
            az += (bz - az) * t;
            depthA = RIBBON_NEAR;
        } else if (depthB < RIBBON_NEAR) {
            double t = (RIBBON_NEAR - depthB) / (depthA - depthB);
            bx += (ax - bx) * t;
            by += (ay - by) * t;
            bz += (az - bz) * t;
            depthB = RIBBON_NEAR;
        }

        // The side vector (a − camera) × (b − a) is perpendicular to both the view ray and the
        // segment, so offsetting along it widens the ribbon across the screen.
        double fx = ax - camX;
        double fy = ay - camY;
        double fz = az - camZ;
        double ex = bx - ax;
        double ey = by - ay;
        double ez = bz - az;
        double sx = fy * ez - fz * ey;
        double sy = fz * ex - fx * ez;
        double sz = fx * ey - fy * ex;
        double length = Math.sqrt(sx * sx + sy * sy + sz * sz);

        // A segment looking straight down the camera axis has no side direction.
        if (length < 1.0e-9) {
            return;
        }
        // Dividing by length normalizes the side vector; width 2, pixel 0.001 and depth 10 give
        // 0.01 on each side at that end.
        double scale = width * 0.5 * pixel / length;
        double ka = scale * depthA;
        double kb = scale * depthB;
        quad(ax + sx * ka, ay + sy * ka, az + sz * ka,
                bx + sx * kb, by + sy * kb, bz + sz * kb,
                bx - sx * kb, by - sy * kb, bz - sz * kb,
                ax - sx * ka, ay - sy * ka, az - sz * ka, argb);
    }

    /**
     * Each run of 8 floats holds one quad's four (u,v) corners, placed at origin + u·U + v·V; a
     * trailing run shorter than 8 is ignored.
     */
    public void shape(float[] shape, double x, double y, double z,
                      double ux, double uy, double uz,
                      double vx, double vy, double vz, int argb) {

        if (class_9848.method_61320(argb) < MIN_ALPHA) {
            return;
        }
        for (int i = 0; i + 7 < shape.length; i += 8) {
            float u0 = shape[i];
            float v0 = shape[i + 1];
            float u1 = shape[i + 2];
            float v1 = shape[i + 3];
            float u2 = shape[i + 4];
            float v2 = shape[i + 5];
            float u3 = shape[i + 6];
            float v3 = shape[i + 7];
            quad(x + ux * u0 + vx * v0, y + uy * u0 + vy * v0, z + uz * u0 + vz * v0,
                    x + ux * u1 + vx * v1, y + uy * u1 + vy * v1, z + uz * u1 + vz * v1,
                    x + ux * u2 + vx * v2, y + uy * u2 + vy * v2, z + uz * u2 + vz * v2,
                    x + ux * u3 + vx * v3, y + uy * u3 + vy * v3, z + uz * u3 + vz * v3, argb);
        }
    }

    public void sprite(float[] shape, double x, double y, double z, float size, float angle, int argb) {
        sprite(shape, x, y, z, size, size, angle, argb);
    }

    public void sprite(float[] shape, double x, double y, double z, float width, float height, float angle, int argb) {
        sprite(shape, x, y, z, width, height, angle, 0.0F, 0.0F, argb);
    }

    /**
     * U and V are the camera right and up axes turned by angle, then scaled by width and height,
     * so the shape always faces the viewer. shiftU and shiftV move the origin in those scaled
     * units: shiftU −0.5 moves it half a width back along U.
     */
    public void sprite(float[] shape, double x, double y, double z, float width, float height, float angle,
                       float shiftU, float shiftV, int argb) {

        if (class_9848.method_61320(argb) < MIN_ALPHA) {
            return;
        }
        float cos = class_3532.method_15362(angle);
        float sin = class_3532.method_15374(angle);
        double ux = (rightX * cos + upX * sin) * width;
        double uy = (rightY * cos + upY * sin) * width;
        double uz = (rightZ * cos + upZ * sin) * width;
        double vx = (upX * cos - rightX * sin) * height;
        double vy = (upY * cos - rightY * sin) * height;
        double vz = (upZ * cos - rightZ * sin) * height;
        shape(shape, x + ux * shiftU + vx * shiftV, y + uy * shiftU + vy * shiftV, z + uz * shiftU + vz * shiftV,
                ux, uy, uz, vx, vy, vz, argb);
    }

    /**
     * Lays the shape flat at height y, turned by angle and scaled by size. When the camera is at
     * or above y, flip negates the z terms, which mirrors the layout and reverses its winding.
     */
    public void flat(float[] shape, double x, double y, double z, float size, float angle, int argb) {
        float cos = class_3532.method_15362(angle) * size;
        float sin = class_3532.method_15374(angle) * size;
        double flip = camY >= y ? -1.0 : 1.0;
        shape(shape, x, y, z, cos, 0, flip * sin, -sin, 0, flip * cos, argb);
    }

    /**
     * Builds an arc of the ring between inner and outer from angle from to to in equal steps, one
     * quad per step, mirrored like flat; from 0, to π and 4 segments give π/4 steps. Returns early
     * when outer ≤ inner, segments ≤ 0 or alpha is too low.
     */
    public void band(double x, double y, double z, float inner, float outer,
                     float from, float to, int segments, int argb) {

        if (outer <= inner || segments <= 0 || class_9848.method_61320(argb) < MIN_ALPHA) {
            return;
        }
        double flip = camY >= y ? -1.0 : 1.0;
        float step = (to - from) / segments;
        float cosA = class_3532.method_15362(from);
        float sinA = class_3532.method_15374(from);
        for (int i = 1; i <= segments; i++) {
            float angle = from + step * i;
            float cosB = class_3532.method_15362(angle);
            float sinB = class_3532.method_15374(angle);
            quad(x + cosA * inner, y, z + flip * sinA * inner,
                    x + cosA * outer, y, z + flip * sinA * outer,
                    x + cosB * outer, y, z + flip * sinB * outer,
                    x + cosB * inner, y, z + flip * sinB * inner, argb);
            // The end angle's cos and sin become the next start, so adjacent quads share exact
            // edge coordinates.
            cosA = cosB;
            sinA = sinB;
        }
    }

    public void ring(double x, double y, double z, float inner, float outer, int segments, int argb) {
        band(x, y, z, inner, outer, 0.0F, 6.2831855F, segments, argb);
    }

    /**
     * Doubles capacity up to MAX_QUADS when full: 256, 512, … 8192, then 12000, after which it
     * returns false.
     */
    private boolean reserveQuad() {
        if (quads < quadColor.length) {
            return true;
        }
        if (quads >= MAX_QUADS) {
            return false;
        }
        int grown = Math.min(MAX_QUADS, quadColor.length * 2);
        quadColor = Arrays.copyOf(quadColor, grown);
        quadPos = Arrays.copyOf(quadPos, grown * 12);
        return true;
    }

    /**
     * Same scheme for lines: 64, 128, … 2048, then 4000, after which it returns false.
     */
    private boolean reserveLine() {
        if (lines < lineColor.length) {
            return true;
        }
        if (lines >= MAX_LINES) {
            return false;
        }
        int grown = Math.min(MAX_LINES, lineColor.length * 2);
        lineColor = Arrays.copyOf(lineColor, grown);
        lineWidth = Arrays.copyOf(lineWidth, grown);
        linePos = Arrays.copyOf(linePos, grown * 6);
        return true;
    }
}
