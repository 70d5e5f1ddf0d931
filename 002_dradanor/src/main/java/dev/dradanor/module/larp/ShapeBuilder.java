package dev.dradanor.module.larp;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Builds solid props (jet, yacht, helicopter, hangar, laptop) out of boxes, plates, quads and lofted
 * hulls. Points are given in the prop's own frame; each is turned by the prop's rotation and moved to
 * its offset from the camera. Faces are shaded by which way they face, unless the builder is lit.
 * A builder made with no consumer only gathers its quads until {@link #flush} (translucent glass).
 */
public class ShapeBuilder {
    /** A ring across a lofted hull: at {@code z}, of {@code radius}, centred at height y and side x. */
    public record Station(float z, float radius, float y, float x) {
        public Station(float z, float radius, float y) {
            this(z, radius, y, 0);
        }
    }

    /** A face's colour by hull segment and angle from straight up; 0 leaves the usual colour. */
    @FunctionalInterface
    public interface FaceColor {
        int color(int segment, double angle);
    }

    /** Whether a hull face is left open (a window or a door). */
    @FunctionalInterface
    public interface Hole {
        boolean open(int segment, double angle);
    }

    private final VertexConsumer out;
    private final PoseStack.Pose pose;
    private final Quaternionf rot;
    private final float ox, oy, oz;
    private final List<Gathered> gathered = new ArrayList<>();
    private boolean soft;
    private float lit = -1;

    public ShapeBuilder(VertexConsumer out, PoseStack.Pose pose, Quaternionf rot, float ox, float oy, float oz) {
        this.out = out;
        this.pose = pose;
        this.rot = new Quaternionf(rot);
        this.ox = ox;
        this.oy = oy;
        this.oz = oz;
    }

    /** Gentler shading, for interiors. */
    public ShapeBuilder soft() {
        soft = true;
        return this;
    }

    /** Every face at the same brightness, as if lit from within. */
    public ShapeBuilder lit(float brightness) {
        lit = brightness;
        return this;
    }

    /** The colour's red, green and blue times {@code f}, alpha kept. */
    public static int shade(int argb, float f) {
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * f));
        int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((argb & 0xFF) * f));
        return (argb & 0xFF000000) | r << 16 | g << 8 | b;
    }

    public void box(float x1, float y1, float z1, float x2, float y2, float z2, int argb) {
        float ax = Math.min(x1, x2), bx = Math.max(x1, x2);
        float ay = Math.min(y1, y2), by = Math.max(y1, y2);
        float az = Math.min(z1, z2), bz = Math.max(z1, z2);
        quad(p(ax, by, az), p(ax, by, bz), p(bx, by, bz), p(bx, by, az), argb); // top
        quad(p(ax, ay, az), p(bx, ay, az), p(bx, ay, bz), p(ax, ay, bz), argb); // bottom
        quad(p(ax, ay, bz), p(bx, ay, bz), p(bx, by, bz), p(ax, by, bz), argb); // +z
        quad(p(ax, ay, az), p(ax, by, az), p(bx, by, az), p(bx, ay, az), argb); // -z
        quad(p(bx, ay, az), p(bx, by, az), p(bx, by, bz), p(bx, ay, bz), argb); // +x
        quad(p(ax, ay, az), p(ax, ay, bz), p(ax, by, bz), p(ax, by, az), argb); // -x
    }

    /** A four-cornered face, shaded by the way it faces. */
    public void quad(float[] a, float[] b, float[] c, float[] d, int argb) {
        emit(a, b, c, d, argb, true);
    }

    /** A four-cornered face in its own colour, unshaded (repeat a corner for a triangle). */
    public void flat(float[] a, float[] b, float[] c, float[] d, int argb) {
        emit(a, b, c, d, argb, false);
    }

    /**
     * A flat polygon given by its outline, thickened {@code thickness} along the normal (nx, ny, nz):
     * both faces are fans, the rim is quads.
     */
    public void plate(float[][] outline, float nx, float ny, float nz, float thickness, int argb) {
        int n = outline.length;
        float[][] top = new float[n][];
        for (int i = 0; i < n; i++) {
            float[] q = outline[i];
            top[i] = p(q[0] + nx * thickness, q[1] + ny * thickness, q[2] + nz * thickness);
        }
        for (int i = 1; i + 1 < n; i++) {
            quad(outline[0], outline[i], outline[i + 1], outline[i + 1], argb);
            quad(top[0], top[i + 1], top[i], top[i], argb);
        }
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            quad(outline[i], top[i], top[j], outline[j], argb);
        }
    }

    public void loft(Station[] stations, int sides, int argb) {
        loft(stations, sides, argb, 0, 0, 0, null, null);
    }

    public void loft(Station[] stations, int sides, int argb, float stripeFrom, float stripeTo, int stripe) {
        loft(stations, sides, argb, stripeFrom, stripeTo, stripe, null, null);
    }

    public void loft(Station[] stations, int sides, int argb, float stripeFrom, float stripeTo, int stripe, Hole hole) {
        loft(stations, sides, argb, stripeFrom, stripeTo, stripe, hole, null);
    }

    /**
     * A hull through the stations, {@code sides} faces round, starting straight down (-pi) and going
     * round through -x, up and +x. Segment i runs from station i to i + 1. A face whose middle angle
     * is, either side, between stripeFrom and stripeTo takes the stripe colour (when not 0); a hole
     * leaves the face out; a face colour other than 0 wins over both.
     */
    public void loft(Station[] stations, int sides, int argb, float stripeFrom, float stripeTo, int stripe,
                     Hole hole, FaceColor faceColor) {
        for (int s = 0; s + 1 < stations.length; s++) {
            Station a = stations[s], b = stations[s + 1];
            for (int i = 0; i < sides; i++) {
                double from = -Math.PI + 2 * Math.PI * i / sides, to = -Math.PI + 2 * Math.PI * (i + 1) / sides;
                double mid = (from + to) / 2;
                if (hole != null && hole.open(s, mid)) continue;
                int color = argb;
                double m = Math.abs(mid);
                if (stripe != 0 && m >= stripeFrom && m <= stripeTo) color = stripe;
                int own = faceColor == null ? 0 : faceColor.color(s, mid);
                if (own != 0) color = own;
                quad(ring(a, from, 0), ring(b, from, 0), ring(b, to, 0), ring(a, to, 0), color);
            }
        }
    }

    /**
     * The hull's surface between two stations from angle {@code from} to {@code to}, pushed out by
     * {@code lift} (in when negative): glass in a window, a door's outline.
     */
    public void patch(Station a, Station b, double from, double to, float lift, int argb) {
        int steps = Math.max(1, (int) Math.ceil(Math.abs(to - from) / (Math.PI / 24)));
        for (int i = 0; i < steps; i++) {
            double t1 = from + (to - from) * i / steps, t2 = from + (to - from) * (i + 1) / steps;
            quad(ring(a, t1, lift), ring(b, t1, lift), ring(b, t2, lift), ring(a, t2, lift), argb);
        }
    }

    /** Writes the gathered quads to {@code consumer} and forgets them. */
    public void flush(VertexConsumer consumer) {
        for (Gathered q : gathered) {
            for (Vector3f p : q.corners()) {
                consumer.addVertex(pose, p.x, p.y, p.z).setColor(q.argb());
            }
        }
        gathered.clear();
    }

    private static float[] p(float x, float y, float z) {
        return new float[]{x, y, z};
    }

    private static float[] ring(Station s, double angle, float lift) {
        float r = s.radius() + lift;
        return p(s.x() + (float) Math.sin(angle) * r, s.y() + (float) Math.cos(angle) * r, s.z());
    }

    private void emit(float[] a, float[] b, float[] c, float[] d, int argb, boolean shaded) {
        Vector3f[] v = {at(a), at(b), at(c), at(d)};
        int color = argb;
        if (lit >= 0) {
            color = shade(argb, lit);
        } else if (shaded) {
            Vector3f n = new Vector3f(v[2]).sub(v[0]).cross(new Vector3f(v[3]).sub(v[1]));
            float up = n.lengthSquared() < 1e-12F ? 0 : Math.abs(n.normalize().y);
            color = shade(argb, soft ? 0.85F + 0.15F * up : 0.7F + 0.3F * up);
        }
        if (out != null) {
            for (Vector3f p : v) {
                out.addVertex(pose, p.x, p.y, p.z).setColor(color);
            }
            return;
        }
        gathered.add(new Gathered(v, color));
    }

    private record Gathered(Vector3f[] corners, int argb) {
    }

    private Vector3f at(float[] q) {
        return new Vector3f(q[0], q[1], q[2]).rotate(rot).add(ox, oy, oz);
    }
}
