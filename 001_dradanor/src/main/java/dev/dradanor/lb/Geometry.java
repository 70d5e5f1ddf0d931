package dev.dradanor.lb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;

import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_3532;

public final class Geometry {

    static final double EPSILON = 1e-9;
    private static final double PARALLEL_SINE_SQUARED_EPSILON = 1e-9;

    public static final class Face {
        public final class_243 from;
        public final class_243 to;
        public final class_243 dimensions;

        public Face(class_243 a, class_243 b) {
            from = new class_243(
                    Math.min(a.field_1352, b.field_1352),
                    Math.min(a.field_1351, b.field_1351),
                    Math.min(a.field_1350, b.field_1350)
            );
            to = new class_243(
                    Math.max(a.field_1352, b.field_1352),
                    Math.max(a.field_1351, b.field_1351),
                    Math.max(a.field_1350, b.field_1350)
            );
            dimensions = to.method_1020(from);
        }

        public static Face get(class_2350 direction, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
            return switch (direction) {
                case field_11033 -> // DOWN
                        new Face(new class_243(minX, minY, minZ), new class_243(maxX, minY, maxZ));
                case field_11036 -> // UP
                        new Face(new class_243(minX, maxY, minZ), new class_243(maxX, maxY, maxZ));
                case field_11035 -> // SOUTH (+Z)
                        new Face(new class_243(minX, minY, maxZ), new class_243(maxX, maxY, maxZ));
                case field_11043 -> // NORTH (-Z)
                        new Face(new class_243(minX, minY, minZ), new class_243(maxX, maxY, minZ));
                case field_11034 -> // EAST (+X)
                        new Face(new class_243(maxX, minY, minZ), new class_243(maxX, maxY, maxZ));
                case field_11039 -> // WEST (-X)
                        new Face(new class_243(minX, minY, minZ), new class_243(minX, maxY, maxZ));
            };
        }

        public class_238 asBox() {
            return new class_238(from, to);
        }

        public double area() {
            return dimensions.field_1352 * dimensions.field_1351 +
                   dimensions.field_1351 * dimensions.field_1350 +
                   dimensions.field_1352 * dimensions.field_1350;
        }

        public class_243 center() {
            return from.method_35590(to, 0.5);
        }

        public Face clamp(class_238 box) {
            return new Face(
                    closest(box, from),
                    closest(box, to)
            );
        }

        private static class_243 closest(class_238 box, class_243 p) {
            return new class_243(
                    class_3532.method_15350(p.field_1352, box.field_1323, box.field_1320),
                    class_3532.method_15350(p.field_1351, box.field_1322, box.field_1325),
                    class_3532.method_15350(p.field_1350, box.field_1321, box.field_1324)
            );
        }

        public Face offset(class_243 v) {
            return new Face(from.method_1019(v), to.method_1019(v));
        }

        public class_243 randomPoint() {
            ThreadLocalRandom r = ThreadLocalRandom.current();
            return new class_243(
                    from.field_1352 == to.field_1352 ? from.field_1352 : r.nextDouble(from.field_1352, to.field_1352),
                    from.field_1351 == to.field_1351 ? from.field_1351 : r.nextDouble(from.field_1351, to.field_1351),
                    from.field_1350 == to.field_1350 ? from.field_1350 : r.nextDouble(from.field_1350, to.field_1350)
            );
        }

        public List<class_243> vertices() {
            class_238 b = asBox();
            List<class_243> out = new ArrayList<>(8);
            for (int i = 0; i < 8; i++) {
                out.add(new class_243(
                        (i & 1) == 0 ? b.field_1323 : b.field_1320,
                        (i & 2) == 0 ? b.field_1322 : b.field_1325,
                        (i & 4) == 0 ? b.field_1321 : b.field_1324));
            }
            return out;
        }

        private class_243[] directionVectors() {
            if (dimensions.field_1352 == 0.0) {
                return new class_243[] {
                    new class_243(0, dimensions.field_1351, 0),
                    new class_243(0, 0, dimensions.field_1350)
                };
            } else if (dimensions.field_1351 == 0.0) {
                return new class_243[] {
                    new class_243(dimensions.field_1352, 0, 0),
                    new class_243(0, 0, dimensions.field_1350)
                };
            } else if (dimensions.field_1350 == 0.0) {
                return new class_243[] {
                    new class_243(0, dimensions.field_1351, 0),
                    new class_243(dimensions.field_1352, 0, 0)
                };
            }
            throw new IllegalStateException("Face must be axis aligned. dimensions=" + dimensions);
        }

        private List<Line> edges() {
            class_243[] d = directionVectors();
            List<Line> edges = new ArrayList<>(4);
            if (!likelyZero(d[0])) {
                edges.add(Line.segment(from, from.method_1019(d[0])));
                edges.add(Line.segment(to, to.method_1020(d[0])));
            }
            if (!likelyZero(d[1])) {
                edges.add(Line.segment(from, from.method_1019(d[1])));
                edges.add(Line.segment(to, to.method_1020(d[1])));
            }
            return edges;
        }

        public Plane toPlane() {
            class_243[] d = directionVectors();
            return Plane.fromParams(from, d[0], d[1]);
        }

        public class_243 nearestPointTo(Line line) {
            class_243[] d = directionVectors();
            Plane plane = Plane.fromParams(from, d[0], d[1]);
            List<Line> edges = edges();
            
            class_243 intersection = plane.intersection(line);
            class_243 faceCenter = center();
            
            if (intersection != null) {
                boolean inFace = true;
                for (Line edge : edges) {
                    class_243 ec = edge.pointAt(0.5);
                    if (ec.method_1020(intersection).method_1026(ec.method_1020(faceCenter)) <= 0) {
                        inFace = false;
                        break;
                    }
                }
                if (edges.isEmpty() || inFace) {
                    return intersection;
                }
            }
            
            class_243 best = null;
            double bestDistance = Double.POSITIVE_INFINITY;
            for (Line edge : edges) {
                class_243[] points = edge.nearestPointsTo(line);
                if (points == null) continue;
                double distance = points[0].method_1025(points[1]);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = points[0];
                }
            }
            return best != null ? best : (intersection != null ? intersection : faceCenter);
        }

        public Line coerceInFace(Line line) {
            List<double[]> near = new ArrayList<>();
            List<class_243> points = new ArrayList<>();
            for (Line edge : edges()) {
                class_243[] p = line.nearestPointsTo(edge);
                if (p == null) continue;
                near.add(new double[] {p[1].method_1025(p[0]), points.size()});
                points.add(p[1]);
            }
            if (near.size() < 2) {
                return null;
            }
            near.sort((x, y) -> Double.compare(x[0], y[0]));
            class_243 p1 = points.get((int) near.get(0)[1]);
            class_243 p2 = points.get((int) near.get(1)[1]);
            if (likelyZero(p2.method_1020(p1))) {
                return null;
            }
            return Line.segment(p1, p2);
        }
    }

    public record Line(class_243 anchor, class_243 direction, Domain domain) {
        public Line {
            if (likelyZero(direction)) {
                throw new IllegalArgumentException("Direction should be not zero, actual: " + direction);
            }
        }

        public static Line of(class_243 position, class_243 direction) {
            return new Line(position, direction, Domain.UNBOUNDED);
        }

        public static Line segment(class_243 start, class_243 end) {
            return new Line(start, end.method_1020(start), Domain.SEGMENT);
        }

        public class_243 start() { return anchor; }

        public class_243 end() { return anchor.method_1019(direction); }

        public class_243 pointAt(double t) {
            return anchor.method_1019(direction.method_1021(t));
        }

        public class_243 pointAtOrNull(double t) {
            double n = domain.normalize(t);
            return Double.isNaN(n) ? null : pointAt(n);
        }

        public double parameterFor(class_243 p) {
            return direction.method_1026(p.method_1020(anchor)) / direction.method_1027();
        }

        public class_243 nearestPointTo(class_243 p) {
            return pointAt(domain.project(parameterFor(p)));
        }

        public double distanceToSqr(class_243 p) {
            return nearestPointTo(p).method_1025(p);
        }

        public NearestPoint nearestPointTo(class_238 box) {
            double lo = Double.POSITIVE_INFINITY;
            double hi = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < 8; i++) {
                double t = parameterFor(new class_243(
                        (i & 1) == 0 ? box.field_1323 : box.field_1320,
                        (i & 2) == 0 ? box.field_1322 : box.field_1325,
                        (i & 4) == 0 ? box.field_1321 : box.field_1324
                ));
                lo = Math.min(lo, t);
                hi = Math.max(hi, t);
            }
            lo = domain.project(lo);
            hi = domain.project(hi);

            for (int i = 0; i < 60 && hi - lo > EPSILON; i++) {
                double a = lo + (hi - lo) / 3;
                double b = hi - (hi - lo) / 3;
                if (box.method_49271(pointAt(a)) <= box.method_49271(pointAt(b))) hi = b;
                else lo = a;
            }

            class_243 point = pointAt((lo + hi) / 2);
            return new NearestPoint(point, box.method_49271(point));
        }

        public NearestPoint nearestPointTo(class_265 shape) {
            if (shape.method_1110()) return null;

            NearestPoint best = null;
            for (class_238 box : shape.method_1090()) {
                NearestPoint n = nearestPointTo(box);
                if (best == null || n.distanceSquared() < best.distanceSquared() - EPSILON) best = n;
            }

            return best;
        }

        public class_243[] nearestPointsTo(Line other) {
            class_243 d1 = direction;
            class_243 d2 = other.direction;
            class_243 delta = anchor.method_1020(other.anchor);

            double a = d1.method_1026(d1);
            double b = d1.method_1026(d2);
            double c = d2.method_1026(d2);
            double d = d1.method_1026(delta);
            double e = d2.method_1026(delta);
            double determinant = a * c - b * b;

            double[] best = {Double.NaN, Double.NaN, Double.POSITIVE_INFINITY};
            BiConsumer<Double, Double> candidate = (t1, t2) -> {
                double first = domain.normalize(t1);
                double second = other.domain.normalize(t2);
                if (Double.isNaN(first) || Double.isNaN(second)) {
                    return;
                }

                class_243 diff = delta.method_1019(d1.method_1021(first)).method_1020(d2.method_1021(second));
                double distance = diff.method_1027();
                if (Double.isNaN(best[0]) || distance < best[2] - EPSILON) {
                    best[0] = first;
                    best[1] = second;
                    best[2] = distance;
                }
            };

            if (determinant > PARALLEL_SINE_SQUARED_EPSILON * a * c) {
                candidate.accept((b * e - c * d) / determinant, (a * e - b * d) / determinant);
            }
            if (domain == Domain.SEGMENT) {
                for (double boundary : new double[]{0, 1}) {
                    candidate.accept(boundary, other.domain.project((b * boundary + e) / c));
                }
            }
            if (other.domain == Domain.SEGMENT) {
                for (double boundary : new double[]{0, 1}) {
                    candidate.accept(domain.project((b * boundary - d) / a), boundary);
                }
            }

            candidate.accept(domain.project(-d / a), 0.0);
            candidate.accept(0.0, other.domain.project(e / c));

            if (Double.isNaN(best[0])) return null;
            return new class_243[]{
                    pointAt(best[0]),
                    other.pointAt(best[1])
            };
        }
    }

    public enum Domain {
        UNBOUNDED(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY),
        SEGMENT(0, 1);

        final double lower;
        final double upper;

        Domain(double lower, double upper) {
            this.lower = lower;
            this.upper = upper;
        }

        double normalize(double t) {
            if (!Double.isFinite(t) || t < lower - EPSILON || t > upper + EPSILON) return Double.NaN;
            return class_3532.method_15350(t, lower, upper);
        }

        double project(double t) {
            return Double.isFinite(t) ? class_3532.method_15350(t, lower, upper) : Double.NaN;
        }
    }

    public record NearestPoint(class_243 point, double distanceSquared) {}

    public record Plane(class_243 pos, class_243 normal) {

        public static Plane fromParams(class_243 base, class_243 directionA, class_243 directionB) {
            class_243 n = directionA.method_1036(directionB).method_1029();
            if (likelyZero(n)) throw new IllegalArgumentException("Points must not be on the same line");
            return new Plane(base, n);
        }

        public class_243 intersection(Line line) {
            double e = line.direction().method_1026(normal);
            if (class_3532.method_20390(e, 0.0)) return null;

            double t = (pos.method_1026(normal) - line.anchor().method_1026(normal)) / e;
            return line.pointAtOrNull(t);
        }

        public Line intersection(Plane other) {
            class_243 firstNormal = other.normal;
            class_243 secondNormal = normal;
            class_243 direction = firstNormal.method_1036(secondNormal);
            double lengthSqr = direction.method_1027();
            if (class_3532.method_20390(lengthSqr, 0.0)) return null;

            double firstDistance = firstNormal.method_1026(other.pos);
            double secondDistance = secondNormal.method_1026(pos);
            class_243 point = secondNormal.method_1036(direction).method_1021(firstDistance)
                    .method_1019(direction.method_1036(firstNormal).method_1021(secondDistance))
                    .method_1021(1.0 / lengthSqr);
            return Line.of(point, direction);
        }
    }

    private Geometry() {}

    static boolean likelyZero(class_243 v) {
        return v.method_1027() < 1e-12;
    }
}
