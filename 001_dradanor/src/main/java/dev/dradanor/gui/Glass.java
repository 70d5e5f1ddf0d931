package dev.dradanor.gui;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Anti-aliased round-cornered surfaces.
 *
 * Shapes are rasterized on the CPU with per-pixel coverage, so corners are smooth, then drawn
 * as a single textured quad. The textures are cached by everything that affects their pixels and
 * evicted least-recently-used. Small-cornered or very large solid fills, and fills that change
 * every frame, are drawn directly as rows of rectangles instead. All arguments are logical GUI
 * pixels; the pixel grid is multiplied by {@link UiScale#density()} so edges stay sharp.
 */
public final class Glass {

    private static final int SHEEN_TOP = 64;
    private static final int SHEEN_BOTTOM = 8;
    private static final int RIM_TOP = 200;
    private static final int RIM_MIDDLE = 34;
    private static final int RIM_BOTTOM = 112;
    private static final float SHADOW_ALPHA = 0.28F;

    // solid shapes with corners up to this radius are direct pixel fills instead of cached textures
    private static final int DIRECT_RADIUS = 8;
    private static final int MAX_TEXTURES = 200;
    private static final long MAX_PIXELS = 24_000_000L;
    // solid shapes larger than this area are direct pixel fills as well
    private static final long DIRECT_AREA = 250_000L;
    // cached shapes used within this time are never evicted
    private static final long IN_USE_NANOS = 500_000_000L;

    // everything that changes pixels, so a cached texture is only reused when it would look identical
    private record Key(int width, int height, int radius, int rim, int tint, int highlight,
                       int rimStrength, int sheenStrength, int shadow, int shadowOffset, Kind kind) {}

    private enum Kind { GLASS, SOLID, ELLIPSE }

    private static final class Cached {
        final class_2960 id;
        final int margin;
        final long pixels;
        long used = System.nanoTime();

        Cached(class_2960 id, int margin, long pixels) {
            this.id = id;
            this.margin = margin;
            this.pixels = pixels;
        }
    }

    /**
     * Access order is on, so every get() moves its entry to the end and iteration starts at the
     * least recently used texture. The eviction loop in create depends on that order.
     */
    private static final Map<Key, Cached> CACHE = new LinkedHashMap<>(64, 0.75F, true);
    private static long cachedPixels;
    private static int nextId;

    private Glass() {}

    /** Frosted surface: translucent body, a light sheen fading downward, an illuminated border
     *  along the rim and an optional drop shadow. Cached. */
    public static void draw(class_332 context, int x1, int y1, int x2, int y2, int radius,
                            int tint, boolean shadow) {
        int density = UiScale.density();
        int width = (x2 - x1) * density;
        int height = (y2 - y1) * density;
        if (width <= 0 || height <= 0) {
            return;
        }
        // Radius is in device pixels and never more than half the shorter side. For example, 10x4
        // logical at density 2 gives 20x8, and radius 6 becomes 12, clamped to 4.
        int r = Math.min(radius * density, Math.min(width, height) / 2);
        // The rim is about half a logical pixel but never thinner than one device pixel. Density 1
        // or 2 gives 1, and density 3 gives round(1.5) = 2.
        int rim = Math.max(1, Math.round(density * 0.5F));
        boolean withShadow = shadow && Theme.shadow();
        // Theme strengths are rounded to hundredths before they go into the key. Tiny float
        // differences therefore share a texture, while a real theme change builds a new one.
        Key key = new Key(width, height, r, rim, tint, Theme.highlight(),
            Math.round(Theme.rim() * 100), Math.round(Theme.sheen() * 100),
            withShadow ? Math.max(2, density * 2) : 0, withShadow ? density : 0, Kind.GLASS);
        blit(context, key, x1 * density, y1 * density, density);
    }

    /** Flat rounded fill. Small corners and large areas are filled directly; the rest is an
     *  anti-aliased cached texture. */
    public static void rounded(class_332 context, int x1, int y1, int x2, int y2, int radius, int color) {
        int density = UiScale.density();
        int width = (x2 - x1) * density;
        int height = (y2 - y1) * density;
        if (width <= 0 || height <= 0) {
            return;
        }
        int r = Math.min(radius * density, Math.min(width, height) / 2);
        // The long cast keeps width * height from overflowing int on very large fills.
        if (r <= DIRECT_RADIUS || (long) width * height > DIRECT_AREA) {
            context.method_51448().pushMatrix();
            // Coordinates below are in device pixels, so the matrix is scaled back down to logical
            // pixels.
            context.method_51448().scale(1F / density, 1F / density);
            pixels(context, x1 * density, y1 * density, x2 * density, y2 * density, r, color);
            context.method_51448().popMatrix();
            return;
        }
        blit(context, new Key(width, height, r, 0, color, 0, 0, 0, 0, 0, Kind.SOLID), x1 * density, y1 * density, density);
    }

    /** {@link #rounded} for fills expected to change every frame: always direct, so it never
     *  adds to the texture cache. Fully transparent colors draw nothing. */
    public static void live(class_332 context, int x1, int y1, int x2, int y2, int radius, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        int density = UiScale.density();
        int width = (x2 - x1) * density;
        int height = (y2 - y1) * density;
        if (width <= 0 || height <= 0) {
            return;
        }
        int r = Math.min(radius * density, Math.min(width, height) / 2);
        context.method_51448().pushMatrix();
        context.method_51448().scale(1F / density, 1F / density);
        pixels(context, x1 * density, y1 * density, x2 * density, y2 * density, r, color);
        context.method_51448().popMatrix();
    }

    /** Soft elliptical disc for radial glows - the brightest pixel in the centre, fading to
     *  transparent at the edge. Cached. */
    public static void ellipse(class_332 context, int x1, int y1, int x2, int y2, int color) {
        int density = UiScale.density();
        int width = (x2 - x1) * density;
        int height = (y2 - y1) * density;
        if (width <= 0 || height <= 0) {
            return;
        }
        blit(context, new Key(width, height, 0, 0, color, 0, 0, 0, 0, 0, Kind.ELLIPSE), x1 * density, y1 * density, density);
    }

    private static void blit(class_332 context, Key key, int left, int top, int density) {
        Cached cached = CACHE.get(key);
        if (cached == null) {
            cached = create(key);
        }
        // The timestamp is refreshed even on a cache hit, so a shape drawn this frame stays inside
        // the in-use window and is not evicted.
        cached.used = System.nanoTime();
        int margin = cached.margin;
        int textureWidth = key.width + margin * 2;
        int textureHeight = key.height + margin * 2;
        context.method_51448().pushMatrix();
        context.method_51448().scale(1F / density, 1F / density);
        // The texture includes the shadow margin on every side, so it is drawn shifted up and left
        // by that margin to keep the body at (left, top).
        context.method_25302(class_10799.field_56883, cached.id, left - margin, top - margin,
            0F, 0F, textureWidth, textureHeight, textureWidth, textureHeight, textureWidth, textureHeight);
        context.method_51448().popMatrix();
    }

    private static Cached create(Key key) {
        // Only GLASS shapes with a shadow get a margin; SOLID and ELLIPSE textures are exactly the
        // shape size.
        int margin = key.shadow + key.shadowOffset;
        int textureWidth = key.width + margin * 2;
        int textureHeight = key.height + margin * 2;
        class_1011 image = new class_1011(textureWidth, textureHeight, true);
        paint(image, key, margin);
        // The counter makes every new texture a fresh identifier, so a new texture never replaces
        // one still in the cache.
        class_2960 id = class_2960.method_60655("dradanor", "glass/" + (nextId++));
        class_1043 texture = new class_1043(
            () -> "dradanor glass", image);
        class_310.method_1551().method_1531().method_4616(id, texture);
        texture.method_4524();

        Cached cached = new Cached(id, margin, (long) textureWidth * textureHeight);
        CACHE.put(key, cached);
        cachedPixels += cached.pixels;

        // Evict least recently used shapes while over budget, but stop at the first one that is
        // still in use.
        long now = System.nanoTime();
        Iterator<Map.Entry<Key, Cached>> oldest = CACHE.entrySet().iterator();
        // The new entry sits last. If eviction reaches it, every older texture has already been
        // removed.
        while ((CACHE.size() > MAX_TEXTURES || cachedPixels > MAX_PIXELS) && oldest.hasNext()) {
            Cached old = oldest.next().getValue();
            // Stopping at an in-use texture can leave the cache over MAX_TEXTURES or MAX_PIXELS
            // until a later creation.
            if (old == cached || now - old.used < IN_USE_NANOS) {
                break;
            }
            oldest.remove();
            cachedPixels -= old.pixels;
            // The texture is released from the texture manager as well as from the map, so its
            // memory goes too.
            class_310.method_1551().method_1531().method_4615(old.id);
        }
        return cached;
    }

    private static void paint(class_1011 image, Key key, int margin) {
        int width = image.method_4307();
        int height = image.method_4323();
        float halfWidth = key.width / 2F;
        float halfHeight = key.height / 2F;

        // Tint, sheen and rim depend only on the row, so precompute per row
        int[] body = new int[key.height];
        int[] rim = new int[key.height];
        for (int row = 0; row < key.height; row++) {
            // t is the row centre as a fraction of the height. With height 4, row 0 gives 0.125
            // and row 3 gives 0.875, so t is never exactly 0 or 1.
            float t = (row + 0.5F) / key.height;
            body[row] = key.kind == Kind.GLASS
                ? surface(key.tint, t, key.highlight, key.sheenStrength / 100F)
                : key.tint;
            rim[row] = key.kind == Kind.GLASS ? rimColor(t, key.highlight, key.rimStrength / 100F) : 0;
        }

        for (int y = 0; y < height; y++) {
            // Pixels are sampled at their centres in shape space, where the shape starts margin
            // pixels into the image.
            float sy = y - margin + 0.5F;
            // Shadow-margin rows are clamped to the nearest shape row so the per-row tables are
            // never indexed out of range.
            int row = class_3532.method_15340((int) sy, 0, key.height - 1);
            for (int x = 0; x < width; x++) {
                float sx = x - margin + 0.5F;
                int color = 0;

                if (key.kind == Kind.ELLIPSE) {
                    float dx = (sx - halfWidth) / halfWidth;
                    float dy = (sy - halfHeight) / halfHeight;
                    // Smoothstep of the linear fade. It gives full alpha at the centre, half alpha
                    // halfway out, and zero at the ellipse edge.
                    float fade = 1F - class_3532.method_15363((float) Math.sqrt(dx * dx + dy * dy), 0F, 1F);
                    image.method_61941(x, y, scaleAlpha(key.tint, fade * fade * (3F - 2F * fade)));
                    continue;
                }

                // soft shadow under the surface (the surface is painted over it)
                if (key.shadow > 0) {
                    // The shadow is the same rounded shape moved down by shadowOffset and blurred
                    // over key.shadow pixels.
                    float distance = roundedDistance(sx - halfWidth, sy - key.shadowOffset - halfHeight,
                        halfWidth, halfHeight, key.radius);
                    float fade = 1F - class_3532.method_15363(distance / key.shadow, 0F, 1F);
                    // Black with at most 0.28 * 255 = 71 alpha at the shape edge, falling off
                    // quadratically to 0.
                    color = (int) (SHADOW_ALPHA * fade * fade * 255F) << 24;
                }

                // body fill, then the light rim along the inside of the edge
                float distance = roundedDistance(sx - halfWidth, sy - halfHeight, halfWidth, halfHeight, key.radius);
                // This is a one-pixel anti-aliased band: distance -0.5 gives full coverage, 0
                // gives half, and 0.5 or more gives none.
                float coverage = class_3532.method_15363(0.5F - distance, 0F, 1F);
                if (coverage > 0F) {
                    color = over(scaleAlpha(body[row], coverage), color);
                    if (key.rim > 0) {
                        // The rim fades in over the band from distance -rim - 0.5 to -rim + 0.5
                        // and is full from there out to the edge, so it stays inside the body.
                        float rimCoverage = coverage * class_3532.method_15363(distance + key.rim + 0.5F, 0F, 1F);
                        if (rimCoverage > 0F) {
                            color = over(scaleAlpha(rim[row], rimCoverage), color);
                        }
                    }
                }
                image.method_61941(x, y, color);
            }
        }
    }

    /** Signed-ish distance from a point to a rounded rectangle's edge (<= 0 means inside). */
    private static float roundedDistance(float x, float y, float halfWidth, float halfHeight, float radius) {
        float qx = Math.abs(x) - (halfWidth - radius);
        float qy = Math.abs(y) - (halfHeight - radius);
        float outside = (float) Math.sqrt(Math.max(qx, 0F) * Math.max(qx, 0F) + Math.max(qy, 0F) * Math.max(qy, 0F));
        // The result is negative inside the shape, zero on the edge and positive outside; radius 0
        // gives a plain rectangle.
        return outside + Math.min(Math.max(qx, qy), 0F) - radius;
    }

    /** Composites {@code top} over {@code bottom} (non-premultiplied ARGB). */
    private static int over(int top, int bottom) {
        float topAlpha = (top >>> 24) / 255F;
        float bottomAlpha = (bottom >>> 24) / 255F;
        float alpha = topAlpha + bottomAlpha * (1F - topAlpha);
        // Both inputs fully transparent; returning early avoids dividing by zero.
        if (alpha <= 0F) {
            return 0;
        }
        int r = mixChannel(top >> 16 & 0xFF, topAlpha, bottom >> 16 & 0xFF, bottomAlpha, alpha);
        int g = mixChannel(top >> 8 & 0xFF, topAlpha, bottom >> 8 & 0xFF, bottomAlpha, alpha);
        int b = mixChannel(top & 0xFF, topAlpha, bottom & 0xFF, bottomAlpha, alpha);
        return (Math.round(alpha * 255F) << 24) | (r << 16) | (g << 8) | b;
    }

    private static int mixChannel(int top, float topAlpha, int bottom, float bottomAlpha, float alpha) {
        // The cap guards against rounding pushing a channel past 255.
        return Math.min(255, Math.round((top * topAlpha + bottom * bottomAlpha * (1F - topAlpha)) / alpha));
    }

    private static int scaleAlpha(int color, float factor) {
        return ((int) ((color >>> 24) * factor) << 24) | (color & 0x00FFFFFF);
    }

    /** Vertical gradient applied over the translucent body: a light sheen that is strongest at
     *  the top and fades out downward. */
    private static int surface(int tint, float t, int highlight, float sheenStrength) {
        // Fade is quadratic in t, so sheen alpha runs from nearly 64 at the top to 8 at the bottom
        // before the strength factor.
        float fade = (1F - t) * (1F - t);
        float sheen = Math.min(1F, (SHEEN_BOTTOM + (SHEEN_TOP - SHEEN_BOTTOM) * fade) / 255F * sheenStrength);
        // highlight supplies the colour channels, and the computed sheen alpha is ORed into the
        // top byte.
        return over(((int) (sheen * 255F) << 24) | highlight, tint);
    }

    /** Light-catching border: brightest at the top, dipping mid-height, brightening again
     *  toward the bottom. */
    private static int rimColor(float t, int highlight, float rimStrength) {
        float alpha;
        if (t < 0.5F) {
            // Alpha goes linearly from 200 at the top to 34 at mid-height, then up to 112 at the
            // bottom, before the strength factor.
            alpha = RIM_TOP + (RIM_MIDDLE - RIM_TOP) * (t / 0.5F);
        } else {
            alpha = RIM_MIDDLE + (RIM_BOTTOM - RIM_MIDDLE) * ((t - 0.5F) / 0.5F);
        }
        return ((int) Math.min(255F, alpha * rimStrength) << 24) | highlight;
    }

    /** Solid fill with rounded corners, no anti-aliasing (direct path). */
    private static void pixels(class_332 c, int left, int top, int right, int bottom, int r, int color) {
        // This middle band covers the full width. When r is half the height it is empty, and the
        // corner rows cover everything.
        c.method_25294(left, top + r, right, bottom - r, color);
        for (int row = 0; row < r; row++) {
            // horizontal inset of the corner circle at the centre of this row
            double dy = r - row - 0.5;
            // For example, r = 4 and row 0 give dy = 3.5 and sqrt(16 - 12.25) ≈ 1.94, so the inset
            // is round(2.06) = 2.
            int inset = (int) Math.round(r - Math.sqrt(r * r - dy * dy));
            c.method_25294(left + inset, top + row, right - inset, top + row + 1, color);
            c.method_25294(left + inset, bottom - row - 1, right - inset, bottom - row, color);
        }
    }

}
