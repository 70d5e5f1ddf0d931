/*
 * Paints nine procedural wallpapers in code and draws the chosen one behind rounded UI panels,
 * each with a colour palette that drawing code can query. Other code reaches the registered
 * instance only through the static `active`, `shade` and `draw` methods, which return fallbacks
 * until the module registry can supply it. `draw` asks `texture`, which starts one background job
 * per preset and keeps returning null until a client-thread callback has registered and uploaded
 * the texture. So the first frames after switching preset get false and must be drawn some other
 * way. `generate` fills a packed RGB array with a per-preset painter built from shared primitives
 * and seeded value noise, then copies it into the image with full alpha.
 */
package dev.dradanor.module.theme;

import com.mojang.blaze3d.platform.NativeImage;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Picks a background picture for the ClickGUI and the HUD. Each preset carries
 * its own palette, so choosing a picture also recolours the menu to suit it.
 *
 * <p>The pictures are drawn at runtime into an in-memory texture, once per preset,
 * off the main thread.
 */
public class WallpaperModule extends Module {

    /** A matching set of colours for one picture. Packed 0xRRGGBB. */
    public record Palette(int base, int accent, int text, int muted) {}

    /**
     * Each preset's ordinal seeds its random generator in `generate`, so reordering or inserting
     * constants changes the picture the existing ones produce.
     */
    public enum Preset {
        SAKURA(new Palette(0x2A1020, 0xFF8FC8, 0xFFF3F8, 0xD7A9C0)),
        MIDNIGHT(new Palette(0x0B0E1F, 0x8C9CFF, 0xEEF0FF, 0x9AA0C8)),
        OCEAN(new Palette(0x06202E, 0x3FD7E0, 0xE8FBFF, 0x8FBFCC)),
        SUNSET(new Palette(0x2B1210, 0xFF9A4D, 0xFFF1E6, 0xD9A890)),
        AURORA(new Palette(0x07161A, 0x5CFFB0, 0xEAFFF6, 0x8CC8B4)),
        SYNTHWAVE(new Palette(0x12081F, 0xFF4FD8, 0xF6E9FF, 0xB392C8)),
        FOREST(new Palette(0x0F1A10, 0x8BD86A, 0xF0FFE8, 0xA3BF98)),
        WINTER(new Palette(0x0C1828, 0x8FD3FF, 0xF2F9FF, 0xA9C2D6)),
        AUTUMN(new Palette(0x24120A, 0xFF9A3C, 0xFFF4E6, 0xD9AE8C));

        public final Palette palette;
        Preset(Palette palette) { this.palette = palette; }
    }

    /**
     * Switching preset only takes effect on the next `draw`, which then starts generating that
     * preset; textures already made for other presets stay cached.
     */
    private final EnumSetting<Preset> preset = add(new EnumSetting<>(
        "Preset", "Which picture, and the palette that comes with it", Preset.SAKURA));
    /**
     * Range 0 to 0.9 in steps of 0.05; its default equals the fallback that `shade()` returns when
     * the module can't be found.
     */
    private final NumberSetting shade = add(new NumberSetting(
        "Shade", "How much the panels darken the picture so text stays readable", 0.45, 0.0, 0.9, 0.05));

    /**
     * Size of the generated image, of the pixel array the painters share (640 × 360 = 230400
     * ints), and of the UV space given to `blit`.
     */
    private static final int W = 640;
    private static final int H = 360;

    /**
     * `textures` gets a preset only after its texture is uploaded; `loading` gets it as soon as
     * its job starts and is never cleared, so each preset is generated at most once per module
     * instance.
     */
    private final Map<Preset, Identifier> textures = new EnumMap<>(Preset.class);
    private final Map<Preset, Boolean> loading = new EnumMap<>(Preset.class);

    public WallpaperModule() {
        super("Wallpaper", "Preset backgrounds for the ClickGUI that recolour the menu and HUD to match", Category.BACKDROP);
    }

    @Override
    public String getInfo() {
        return preset.getDisplayName();
    }

    // === Queries for the drawing code ====================================================

    /** The active palette, or null when the wallpaper is off. */
    public static Palette active() {
        WallpaperModule module = module();
        // Returns null both when the module is missing and when it is disabled, so callers can
        // treat null as "use the normal colours".
        return (module == null || !module.isEnabled()) ? null : module.preset.get().palette;
    }

    private static WallpaperModule module() {
        // The registry can be absent early in startup, and its lookup throws for an unregistered
        // class; both cases yield null here.
        if (DradaNor.getModules() == null) {
            return null;
        }
        try {
            return DradaNor.getModules().get(WallpaperModule.class);
        } catch (IllegalArgumentException notYet) {
            return null; // not registered yet
        }
    }

    /** Darkening laid over the picture, 0..0.9. */
    public static float shade() {
        WallpaperModule module = module();
        // Unlike `active`, this ignores whether the module is enabled, so callers get the
        // setting's value even while the wallpaper is off.
        return module == null ? 0.45f : module.shade.getFloat();
    }

    // === Drawing =========================================================================

    /**
     * Draws the active wallpaper over a rectangle, cropped to cover it and clipped to a
     * rounded shape so nothing sticks out past a softened corner.
     *
     * @return false when the wallpaper is off or its texture is still being generated
     */
    public static boolean draw(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int radius) {
        WallpaperModule module = module();
        if (module == null || !module.isEnabled()) {
            return false;
        }
        Identifier texture = module.texture(module.preset.get());
        if (texture == null) {
            return false;
        }

        int width = x2 - x1;
        int height = y2 - y1;
        // An empty or inverted rectangle reports true, as if drawn, though nothing is painted.
        if (width <= 0 || height <= 0) {
            return true;
        }

        // Cover the whole rectangle without stretching, cropping the picture evenly
        // on both sides of the longer axis.
        float scale = Math.max(width / (float) W, height / (float) H);
        // Example: a 320 × 360 rectangle gives scale = max(0.5, 1.0) = 1.0, u0 = (640 − 320) / 2 =
        // 160 and v0 = 0, so 160 texels are cropped from each side and none from top or bottom.
        float u0 = (W - (width / scale)) / 2f;
        float v0 = (H - (height / scale)) / 2f;

        // Keeps the two corners on one side from overlapping; radius 20 on a 30 px tall rectangle
        // becomes 15.
        int cornerRadius = Math.min(radius, Math.min(width, height) / 2);

        // Clip to the rounded shape by stacking one horizontal strip per scanline
        // across the corners, each shrunk inward by however far the corner curves in
        // there. Rows across the middle keep the full width and are drawn together.
        for (int row = 0; row < cornerRadius; row++) {
            // Distance of this scanline from the corner's centre of curvature.
            double dy = cornerRadius - row - 0.5;
            // Example with cornerRadius 4: row 0 has dy = 3.5, dx = √3.75 ≈ 1.94, inset =
            // ceil(2.06) = 3; row 3 has dy = 0.5, dx ≈ 3.97, inset = 1.
            double dx = Math.sqrt(Math.max(0, cornerRadius * cornerRadius - dy * dy));
            int inset = (int) Math.ceil(cornerRadius - dx);
            // The top row and its mirror row at the bottom share the same inset.
            strip(context, texture, x1, y1, width, scale, u0, v0, inset, row, 1);
            strip(context, texture, x1, y1, width, scale, u0, v0, inset, height - 1 - row, 1);
        }
        // Everything between the corner bands in one blit; its height is 0 when the rectangle is
        // exactly two radii tall, which `strip` skips.
        strip(context, texture, x1, y1, width, scale, u0, v0, 0, cornerRadius, height - 2 * cornerRadius);
        return true;
    }

    /**
     * Blits a band of `rows` screen rows starting at `row`, narrowed by `inset` on both sides. It
     * offsets u by inset / scale and v by row / scale so each band samples exactly the part of the
     * picture the full-rectangle mapping would put there. The source size is the band's size
     * divided by scale, clamped to at least one texel: with scale 3 a single row maps to
     * round(0.33) = 0 texels, which becomes 1.
     */
    private static void strip(GuiGraphicsExtractor context, Identifier texture, int x1, int y1, int width,
                              float scale, float u0, float v0, int inset, int row, int rows) {
        // Skips bands with no rows, or whose inset has eaten the whole width.
        if (rows <= 0 || width - 2 * inset <= 0) {
            return;
        }
        float u = u0 + inset / scale;
        float v = v0 + row / scale;
        context.blit(RenderPipelines.GUI_TEXTURED, texture, x1 + inset, y1 + row,
            u, v, width - 2 * inset, rows,
            Math.max(1, Math.round((width - 2 * inset) / scale)),
            Math.max(1, Math.round(rows / scale)), W, H);
    }

    // === Texture management ==============================================================

    private Identifier texture(Preset which) {
        // Called every frame from `draw`; the cached id comes first, so a finished preset never
        // reaches the loading check.
        Identifier ready = textures.get(which);
        if (ready != null) {
            return ready;
        }
        if (loading.containsKey(which)) {
            return null; // already generating; ask again next frame
        }
        // Marked before the job starts so calls on the frames that follow return null instead of
        // starting a second job for the same preset.
        loading.put(which, true);

        // Generate the picture off the main thread, then register the texture back
        // on the client thread.
        CompletableFuture.supplyAsync(() -> generate(which)).thenAccept(image ->
            mc.execute(() -> {
                // One location per preset, built from its lower-cased name under the "dradanor"
                // namespace, so presets never overwrite each other's texture.
                Identifier location = Identifier.fromNamespaceAndPath(
                    "dradanor", "wallpaper/" + which.name().toLowerCase());
                DynamicTexture tex = new DynamicTexture(() -> "dradanor wallpaper", image);
                // Registration and the upload below run inside the `mc.execute` callback, so all
                // texture-manager and GPU work stays on the client thread while only the pixel
                // painting runs in the pool.
                mc.getTextureManager().register(location, tex);
                tex.upload();
                // Stored last, so `texture` hands out the id only after the upload has run.
                textures.put(which, location);
            })
        );
        // The first request for a preset always returns null; the texture shows up on a later
        // frame.
        return null;
    }

    // === Rendering the pictures ==========================================================
    // All of these write 0xRRGGBB into a plain int[] off the main thread; full alpha is
    // added when the pixels are copied into the image.

    private static NativeImage generate(Preset which) {
        NativeImage image = new NativeImage(W, H, false);
        int[] px = new int[W * H];
        // Fixed seed per preset: SAKURA (ordinal 0) gets 3, MIDNIGHT gets 7922, so a preset paints
        // the same picture every time it is generated.
        Random random = new Random(which.ordinal() * 7919L + 3);
        switch (which) {
            case SAKURA -> sakura(px, random);
            case MIDNIGHT -> midnight(px, random);
            case OCEAN -> ocean(px, random);
            case SUNSET -> sunset(px, random);
            case AURORA -> aurora(px, random);
            case SYNTHWAVE -> synthwave(px, random);
            case FOREST -> forest(px, random);
            case WINTER -> winter(px, random);
            case AUTUMN -> autumn(px, random);
        }
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Painters leave the top byte empty; this sets it to fully opaque for every pixel.
                image.setPixel(x, y, 0xFF000000 | px[y * W + x]);
            }
        }
        return image;
    }

    /** Sakura petals over a warm sky. */
    private static void sakura(int[] px, Random r) {
        // Painters work back to front: each later call blends over or overwrites what is already
        // in the array, so call order sets the layering.
        gradient(px, 0xFFC4DD, 0xF7A1C4, 0x7A3C6B);
        haze(px, 0xFFFFFF, 0.18f, 60, 11);

        // A dark branch reaching across the top right, thinning as it goes.
        for (int i = 0; i < 260; i++) {
            double t = i / 260.0;
            // x runs from 0.55W (352) to about 1.05W; the last part of the branch falls past the
            // right edge and `disc` clips it, while the radius thins from 4.5 to 2.
            int bx = (int) (W * 0.55 + t * W * 0.5);
            int by = (int) (H * 0.08 + Math.sin(t * 5) * 18 + t * 40);
            disc(px, bx, by, 4.5f - (float) t * 2.5f, 0x3A1B2A, 1f);
        }

        // Blossom clusters along the branch at the top right.
        for (int i = 0; i < 70; i++) {
            double side = r.nextDouble();
            // Clusters land between 0.6W and 1.05W across and in the top 35 % of the height, on or
            // near the branch.
            int bx = (int) (W * 0.6 + side * W * 0.45);
            int by = (int) (r.nextDouble() * H * 0.35);
            disc(px, bx, by, 5 + r.nextFloat() * 7, mixColor(0xFFD6E7, 0xFF8FBF, r.nextFloat()), 0.85f);
        }
        for (int i = 0; i < 160; i++) {
            // Petals go anywhere in the frame, over the branch and blossoms.
            int x = r.nextInt(W);
            int y = r.nextInt(H);
            petal(px, x, y, 2.5f + r.nextFloat() * 3.5f, r.nextFloat() * 6.3f, mixColor(0xFFE4EF, 0xFF9CC8, r.nextFloat()));
        }
    }

    /** A quiet night with stars and a crescent moon. */
    private static void midnight(int[] px, Random r) {
        gradient(px, 0x050716, 0x111633, 0x2A2752);
        haze(px, 0x6B5BD6, 0.22f, 120, 5);

        for (int i = 0; i < 700; i++) {
            float bright = r.nextFloat();
            int x = r.nextInt(W);
            // Stars stay in the top 85 % (306 rows), above the hills painted last.
            int y = r.nextInt((int) (H * 0.85));
            // About 3 % of stars (bright > 0.97) get the larger radius; brighter ones also lean
            // toward white and higher opacity.
            disc(px, x, y, bright > 0.97f ? 1.6f : 0.7f, mixColor(0x9AA6FF, 0xFFFFFF, bright), 0.4f + bright * 0.6f);
        }

        // The moon and its soft halo; a disc in the sky colour cuts out the crescent.
        glow(px, (int) (W * 0.78), (int) (H * 0.24), 70, 0xBFC8FF, 0.35f);
        disc(px, (int) (W * 0.78), (int) (H * 0.24), 26, 0xF2F0E6, 1f);
        // The cutting disc is offset up and to the right and painted after the halo, so it also
        // erases the halo inside it, leaving a crescent open to the lower left.
        disc(px, (int) (W * 0.78) + 10, (int) (H * 0.24) - 6, 23, 0x111633, 1f);

        hills(px, 0.82, 0.05, 0x070914, 3);
    }

    /** Shallow sea with light rays. */
    private static void ocean(int[] px, Random r) {
        gradient(px, 0x0A6F8F, 0x064063, 0x021526);

        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Two sine waves whose phases are bent by further sines, so the bright bands
                // wander instead of forming a regular grid.
                double wave = Math.sin(x * 0.045 + Math.sin(y * 0.03) * 3) * Math.sin(y * 0.05 + Math.sin(x * 0.02) * 2);
                // Only positive wave values light up, and the effect fades linearly to nothing at
                // the bottom row: at y = 180 the blend is at most 0.35 × 0.5.
                float caustic = (float) Math.max(0, wave) * (1f - y / (float) H);
                px[y * W + x] = mixColor(px[y * W + x], 0x7FF0FF, caustic * 0.35f);
            }
        }
        for (int i = 0; i < 6; i++) {
            // Six rays starting at x = 96, 192, 288, 384, 480 and 576, each with its own random
            // tilt and width.
            rays(px, (int) (W * (0.15 + i * 0.15)), 0x9FF6FF, 0.08f, r);
        }
        for (int i = 0; i < 90; i++) {
            int x = r.nextInt(W);
            int y = r.nextInt(H);
            disc(px, x, y, 1 + r.nextFloat() * 3, 0xBFF8FF, 0.3f);
        }
    }

    /** Sun over layered mountains. */
    private static void sunset(int[] px, Random r) {
        gradient(px, 0x3B1E5C, 0xE0566B, 0xFFB35C);
        glow(px, W / 2, (int) (H * 0.66), 160, 0xFFE2A0, 0.5f);
        disc(px, W / 2, (int) (H * 0.66), 52, 0xFFE9B0, 1f);
        haze(px, 0xFFC3A0, 0.15f, 80, 9);

        // Three hill layers from far to near: each is lower, flatter and darker, and is painted
        // over the one before it.
        hills(px, 0.70, 0.08, 0x5A2445, 2);
        hills(px, 0.80, 0.06, 0x3A1530, 5);
        hills(px, 0.90, 0.04, 0x220B1E, 8);
    }

    /** Northern lights over a frozen sky. */
    private static void aurora(int[] px, Random r) {
        gradient(px, 0x02060E, 0x061826, 0x0B2A2A);
        for (int i = 0; i < 400; i++) {
            disc(px, r.nextInt(W), r.nextInt(H), 0.7f, 0xDFFFF4, 0.3f + r.nextFloat() * 0.5f);
        }
        int[] bands = {0x45FFA8, 0x2FD6C8, 0xB46CFF};
        for (int b = 0; b < 3; b++) {
            for (int x = 0; x < W; x++) {
                // Band centres start at 0.28H (≈101 px) and step down 36 px per band, then wave by
                // up to ±42 px with two sines of different frequency.
                double centre = H * (0.28 + b * 0.10) + Math.sin(x * 0.012 + b * 2) * 30 + Math.sin(x * 0.031 + b) * 12;
                float shim = 0.55f + 0.45f * (float) Math.sin(x * 0.09 + b * 5);
                for (int y = 0; y < H; y++) {
                    // Short soft fade above the band's centre, a longer tail below it
                    // that stops 90px down.
                    double d = y - centre;
                    // Above the centre, d = −17.3 gives e^−1 ≈ 0.37; below it, d = 70 gives the
                    // same 0.37, and from d = 90 down the band stops sharply.
                    float a = d < 0 ? (float) Math.exp(-(d * d) / 300.0) : (float) Math.exp(-d / 70.0) * (d < 90 ? 1 : 0);
                    if (a > 0.01f) {
                        // Additive blend, scaled by 0.5 and by a shimmer between 0.1 and 1.0 along
                        // x, so overlapping bands brighten toward white.
                        px[y * W + x] = add(px[y * W + x], bands[b], a * 0.5f * shim);
                    }
                }
            }
        }
        hills(px, 0.86, 0.05, 0x030A0C, 4);
    }

    /** Neon grid under a sun. */
    private static void synthwave(int[] px, Random r) {
        // Horizon at row 216; the sun, floor and grid all measure from it.
        int horizon = (int) (H * 0.60);
        gradient(px, 0x12051F, 0x4A1259, 0xFF4F8B);
        glow(px, W / 2, horizon, 140, 0xFF8A3D, 0.4f);
        // Sun, with horizontal cut bars across its lower part.
        for (int y = horizon - 80; y < horizon; y++) {
            // The top 30 rows of the sun are solid; below that, a row is drawn only when (horizon
            // − y) mod 14 ≥ 4, so a 4-row gap opens every 14 rows (for example at 42 rows above
            // the horizon).
            if ((horizon - y) % 14 >= 4 || y <= horizon - 50) {
                for (int x = W / 2 - 80; x < W / 2 + 80; x++) {
                    if (Math.hypot(x - W / 2, y - horizon) < 80) {
                        // Colour moves from the first value at the horizon to the second at the
                        // sun's top, 80 rows up.
                        px[y * W + x] = mixColor(0xFFE45C, 0xFF3FA4, (float) (horizon - y) / 80f);
                    }
                }
            }
        }
        // Floor.
        for (int y = horizon; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Overwrites everything below the horizon, including the lower half of the glow,
                // with a flat dark floor.
                px[y * W + x] = mixColor(0x1A0628, 0x0B0214, (float) (y - horizon) / (H - horizon));
            }
        }
        // Converging grid, so it has depth.
        for (int i = -20; i <= 20; i++) {
            for (int y = horizon; y < H; y++) {
                double t = (double) (y - horizon) / (H - horizon);
                // Spacing between the 41 vertical lines grows from 40 × 0.08 = 3.2 px at the
                // horizon to 40 × 2.48 ≈ 99 px at the bottom; lines that move past the frame are
                // skipped.
                int x = (int) (W / 2 + i * 40 * (0.08 + t * 2.4));
                if (x >= 0 && x < W) {
                    px[y * W + x] = add(px[y * W + x], 0xFF4FD8, 0.8f);
                }
            }
        }
        for (int k = 1; k < 14; k++) {
            // Quadratic spacing bunches lines near the horizon: k = 7 lands 36 rows below it, k =
            // 13 about 124 rows below.
            int y = horizon + (int) ((H - horizon) * Math.pow(k / 14.0, 2));
            if (y < H) {
                for (int x = 0; x < W; x++) {
                    px[y * W + x] = add(px[y * W + x], 0xFF4FD8, 0.7f);
                }
            }
        }
    }

    /** Layered pine woods in the mist. */
    private static void forest(int[] px, Random r) {
        gradient(px, 0xA9C9A0, 0x5E8A62, 0x1C3020);
        haze(px, 0xE6F2DC, 0.25f, 90, 13);
        int[] tones = {0x6E8F6A, 0x46684A, 0x2B4430, 0x14231A};
        // Four layers from far to near; each starts lower (rows 223, 262, 302 and 342), uses a
        // darker tone and has more, larger trees.
        for (int layer = 0; layer < 4; layer++) {
            int trees = 14 + layer * 6;
            for (int i = 0; i < trees; i++) {
                // x ranges from −30 to W + 29, so trees can straddle either edge.
                int x = r.nextInt(W + 60) - 30;
                int base = (int) (H * (0.62 + layer * 0.11));
                int size = 70 + layer * 35 + r.nextInt(40);
                pine(px, x, base, size, tones[layer]);
            }
            // Fill the ground down to the bottom edge.
            for (int y = (int) (H * (0.62 + layer * 0.11)); y < H; y++) {
                for (int x = 0; x < W; x++) {
                    px[y * W + x] = tones[layer];
                }
            }
        }
    }

    /** Snowfall over a pine valley. */
    private static void winter(int[] px, Random r) {
        gradient(px, 0xCFE3F2, 0x8DB4D8, 0x3B587C);
        glow(px, (int) (W * 0.28), (int) (H * 0.30), 120, 0xFFF6E0, 0.35f);
        disc(px, (int) (W * 0.28), (int) (H * 0.30), 20, 0xFFFBEF, 0.9f);
        haze(px, 0xFFFFFF, 0.22f, 70, 21);

        int[] trees = {0x5F7F96, 0x3E5E77, 0x26415A, 0x142A3E};
        int[] snow = {0xDCE9F3, 0xE8F1F8, 0xF2F7FB, 0xFAFCFE};
        for (int layer = 0; layer < 4; layer++) {
            int base = (int) (H * (0.60 + layer * 0.11));
            // Snowy hills behind the trees, then pines standing on `base`, then a flat snow fill
            // from `base` down that covers the hill foot.
            hills(px, 0.60 + layer * 0.11, 0.05, snow[layer], 30 + layer);
            int spruces = 10 + layer * 5;
            for (int i = 0; i < spruces; i++) {
                int x = r.nextInt(W + 60) - 30;
                int size = 50 + layer * 30 + r.nextInt(35);
                pine(px, x, base, size, trees[layer]);
                // Snow on the branch tips.
                for (int step = 1; step < 4; step++) {
                    // Three snow rows at a quarter, half and three quarters of the tree's height,
                    // each about three quarters as wide as the tree's outline at that height
                    // (ignoring its tiers).
                    int y = base - size + size * step / 4;
                    int span = (int) (size * 0.22f * step / 4f * 0.75f);
                    for (int x0 = x - span; x0 <= x + span; x0++) {
                        if (x0 >= 0 && x0 < W && y >= 0 && y < H) {
                            px[y * W + x0] = mixColor(px[y * W + x0], 0xF4F9FD, 0.8f);
                        }
                    }
                }
            }
            for (int y = base; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    px[y * W + x] = snow[layer];
                }
            }
        }
        // Flakes are painted after every layer, so they fall over the ground and trees too.
        for (int i = 0; i < 420; i++) {
            float depth = r.nextFloat(); // nearer flakes are bigger and brighter
            int x = r.nextInt(W);
            int y = r.nextInt(H);
            disc(px, x, y, 0.8f + depth * 2.2f, 0xFFFFFF, 0.45f + depth * 0.5f);
        }
    }

    /** Falling leaves over a golden woodland. */
    private static void autumn(int[] px, Random r) {
        gradient(px, 0xFFD9A0, 0xF0975A, 0x6B2F1F);
        glow(px, (int) (W * 0.70), (int) (H * 0.42), 150, 0xFFD08A, 0.5f);
        disc(px, (int) (W * 0.70), (int) (H * 0.42), 26, 0xFFF0C8, 0.9f);
        haze(px, 0xFFE2B8, 0.2f, 80, 41);

        int[][] canopy = {
            {0xD98A5A, 0xE0A060, 0xD27A50},
            {0xC8582A, 0xE08A30, 0xD8B040},
            {0xA8341C, 0xD0601C, 0xE09A28},
            {0x7A2414, 0xA8441A, 0xB87A1E}
        };
        int[] ground = {0xC98A5E, 0xA8683A, 0x80482A, 0x55301C};
        for (int layer = 0; layer < 4; layer++) {
            int base = (int) (H * (0.60 + layer * 0.11));
            hills(px, 0.60 + layer * 0.11, 0.05, ground[layer], 50 + layer);
            int trees = 14 + layer * 6;
            for (int i = 0; i < trees; i++) {
                int x = r.nextInt(W + 60) - 30;
                // Canopy size grows with depth: 14 to 23 px for the far layer, 38 to 47 px for the
                // nearest.
                float size = 14 + layer * 8 + r.nextInt(10);
                int colour = canopy[layer][r.nextInt(3)];
                // Trunk from the canopy down to the ground.
                for (int y = base - (int) size; y < base; y++) {
                    // Trunk width is 5 + 2 × layer pixels, in the layer's ground colour darkened
                    // by half.
                    for (int x0 = x - 2 - layer; x0 <= x + 2 + layer; x0++) {
                        if (x0 >= 0 && x0 < W && y >= 0 && y < H) {
                            px[y * W + x0] = mixColor(ground[layer], 0x2A140C, 0.5f);
                        }
                    }
                }
                // Canopy as a cluster of overlapping lobes.
                for (int b = 0; b < 4; b++) {
                    // Four lobes per tree, each placed within ±size/2 of the trunk and between the
                    // trunk top and 0.8 × size above it.
                    int bx = x + (int) ((r.nextFloat() - 0.5f) * size);
                    int by = base - (int) size - (int) (r.nextFloat() * size * 0.8f);
                    disc(px, bx, by, size * (0.6f + r.nextFloat() * 0.4f), mixColor(colour, 0xFFE0A0, r.nextFloat() * 0.2f), 1f);
                }
            }
            for (int y = base; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    px[y * W + x] = ground[layer];
                }
            }
        }
        // Leaves adrift.
        int[] leaves = {0xF08A22, 0xC8341C, 0xF2C93A, 0xE0561A};
        // Leaves go last, over trees and ground, with the same ellipse shape as the sakura petals.
        for (int i = 0; i < 160; i++) {
            float near = r.nextFloat();
            int x = r.nextInt(W);
            int y = r.nextInt(H);
            petal(px, x, y, 2 + near * 4, r.nextFloat() * 6.3f, leaves[r.nextInt(leaves.length)]);
        }
    }

    // === Drawing primitives ==============================================================

    /** Vertical gradient through three stops. */
    private static void gradient(int[] px, int top, int mid, int bottom) {
        for (int y = 0; y < H; y++) {
            // t is 0 on the top row and 1 on the bottom row; the middle stop sits at t = 0.5,
            // about row 180.
            float t = y / (float) (H - 1);
            int colour = t < 0.5f
                ? mixColor(top, mid, t * 2)
                : mixColor(mid, bottom, (t - 0.5f) * 2);
            for (int x = 0; x < W; x++) {
                px[y * W + x] = colour;
            }
        }
    }

    /** Soft drifting fog, so gradients read as light rather than a flat fill. */
    private static void haze(int[] px, int colour, float opacity, double scale, int seed) {
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                float n = fbm(x / scale, y / scale, seed);
                // Only noise above 0.45 shows; n = 0.95 gives the full opacity, so fog forms
                // separate patches instead of an even veil.
                float a = Math.max(0, n - 0.45f) * 2f * opacity;
                px[y * W + x] = mixColor(px[y * W + x], colour, a);
            }
        }
    }

    /**
     * Additive radial light reaching out to twice `radius`, with quadratic falloff: at d = radius
     * it adds a quarter of `intensity`, and at 2 × radius nothing.
     */
    private static void glow(int[] px, int cx, int cy, int radius, int colour, float intensity) {
        for (int y = Math.max(0, cy - radius * 2); y < Math.min(H, cy + radius * 2); y++) {
            for (int x = Math.max(0, cx - radius * 2); x < Math.min(W, cx + radius * 2); x++) {
                double d = Math.hypot(x - cx, y - cy);
                if (d < radius * 2) {
                    float a = (float) ((1 - d / (radius * 2)) * (1 - d / (radius * 2))) * intensity;
                    px[y * W + x] = add(px[y * W + x], colour, a);
                }
            }
        }
    }

    /**
     * Antialiased disc: pixels nearer than radius − 0.5 get full opacity, the coverage ramps
     * linearly to zero at radius + 0.5. With radius 0.7 the centre gets 1 and each side neighbour
     * 0.2.
     */
    private static void disc(int[] px, int cx, int cy, float radius, int colour, float opacity) {
        int r = (int) Math.ceil(radius + 1);
        for (int y = cy - r; y <= cy + r; y++) {
            if (y < 0 || y >= H) {
                continue;
            }
            for (int x = cx - r; x <= cx + r; x++) {
                if (x < 0 || x >= W) {
                    continue;
                }
                float d = (float) Math.hypot(x - cx, y - cy);
                float edge = Math.min(1, Math.max(0, radius + 0.5f - d));
                if (edge > 0) {
                    px[y * W + x] = mixColor(px[y * W + x], colour, edge * opacity);
                }
            }
        }
    }

    /**
     * Rotated ellipse with semi-axes 1.5 × size along `angle` and size across it; the square of
     * half-width ceil(1.6 × size) contains it at any angle.
     */
    private static void petal(int[] px, int cx, int cy, float size, float angle, int colour) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        int r = (int) Math.ceil(size * 1.6f);
        for (int y = cy - r; y <= cy + r; y++) {
            if (y < 0 || y >= H) {
                continue;
            }
            for (int x = cx - r; x <= cx + r; x++) {
                if (x < 0 || x >= W) {
                    continue;
                }
                // Into the petal's own frame, where it is an ellipse.
                float lx = ((x - cx) * cos + (y - cy) * sin) / (size * 1.5f);
                float ly = (-(x - cx) * sin + (y - cy) * cos) / size;
                float d = lx * lx + ly * ly;
                if (d < 1) {
                    // Opacity rises over the outer third (d from 1 to 2/3) and then holds at 0.9.
                    float a = Math.min(1, (1 - d) * 3) * 0.9f;
                    px[y * W + x] = mixColor(px[y * W + x], colour, a);
                }
            }
        }
    }

    /**
     * A sloped beam whose slope is within ±0.3 and half-width 18 to 42 px; brightness is
     * triangular across it and fades linearly to zero at the bottom.
     */
    private static void rays(int[] px, int x0, int colour, float intensity, Random r) {
        double slope = (r.nextDouble() - 0.5) * 0.6;
        int width = 18 + r.nextInt(25);
        for (int y = 0; y < H; y++) {
            int centre = (int) (x0 + y * slope);
            float depth = 1f - y / (float) H;
            for (int x = centre - width; x <= centre + width; x++) {
                if (x < 0 || x >= W) {
                    continue;
                }
                float across = 1f - Math.abs(x - centre) / (float) width;
                px[y * W + x] = add(px[y * W + x], colour, across * depth * intensity);
            }
        }
    }

    /** Rolling hills, filled down to the bottom edge so the picture ends on solid ground. */
    private static void hills(int[] px, double horizon, double amplitude, int colour, int seed) {
        for (int x = 0; x < W; x++) {
            // fbm lies in 0..1, so the ridge sits between (horizon − amplitude) × H and horizon ×
            // H; 0.82 with 0.05 gives rows 277 to 295. Its y input is the constant seed, so the
            // profile varies only along x.
            double surface = H * (horizon - amplitude * fbm(x / 140.0, seed, seed));
            for (int y = Math.max(0, (int) surface); y < H; y++) {
                px[y * W + x] = colour;
            }
        }
    }

    /** A conifer silhouette: tiers that widen towards the base. */
    private static void pine(int[] px, int cx, int baseline, int height, int colour) {
        // The top row is baseline − height and the loop stops above the baseline, so the tree
        // stands on it.
        for (int y = baseline - height; y < baseline; y++) {
            if (y < 0 || y >= H) {
                continue;
            }
            float t = (y - (baseline - height)) / (float) height; // 0 at the tip
            // Fractional part of 5t, so the outline has five tiers, each widening from 0.6 to 1.0
            // of the envelope before snapping back.
            float tier = t * 5 % 1;
            int half = (int) (height * 0.22f * t * (0.6f + 0.4f * tier));
            for (int x = cx - half; x <= cx + half; x++) {
                if (x >= 0 && x < W) {
                    px[y * W + x] = colour;
                }
            }
        }
    }

    // === Noise ===========================================================================
    // Seeded value noise, summed over four octaves.

    private static float fbm(double x, double y, int seed) {
        float sum = 0;
        float amplitude = 0.5f;
        for (int o = 0; o < 4; o++) {
            // Each octave doubles the frequency, halves the weight (0.5, 0.25, 0.125, 0.0625) and
            // shifts the seed by 31.
            sum += amplitude * valueNoise(x, y, seed + o * 31);
            x *= 2;
            y *= 2;
            amplitude *= 0.5f;
        }
        // The weights add up to 0.9375, so dividing by it returns the sum to valueNoise's 0..1
        // range.
        return sum / 0.9375f;
    }

    private static float valueNoise(double x, double y, int seed) {
        // `floor` rather than a cast keeps negative coordinates on the correct cell.
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        float fx = (float) (x - x0);
        float fy = (float) (y - y0);
        // Smoothstep weights (3f² − 2f³) give flat slopes at cell edges, hiding the lattice.
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        float a = hash(x0, y0, seed);
        float b = hash(x0 + 1, y0, seed);
        float c = hash(x0, y0 + 1, seed);
        float d = hash(x0 + 1, y0 + 1, seed);
        // Equivalent to lerp(lerp(a, b, fx), lerp(c, d, fx), fy), bilinear between the four corner
        // values.
        return a + (b - a) * fx + (c + (d - c) * fx - (a + (b - a) * fx)) * fy;
    }

    private static float hash(int x, int y, int seed) {
        // Integer products wrap on overflow, which is part of the mixing; the result keeps 16
        // bits, scaled to 0..1.
        int h = x * 374761393 + y * 668265263 + seed * 0x7FFFFFFF;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
    }

    // === Colour helpers ==================================================================

    public static int mixColor(int a, int b, float t) {
        // Linear blend per channel with t clamped to 0..1, truncated toward zero; any top byte of
        // the inputs is dropped. Mixing 0x000000 with 0xFF0000 at 0.5 gives 0x7F0000.
        t = Math.max(0, Math.min(1, t));
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** Additive, for light: it brightens rather than tinting. */
    private static int add(int a, int b, float t) {
        // Each channel gains b's channel times t and saturates at 255, so repeated light layers
        // clip to white instead of spilling into the next channel.
        int r = Math.min(255, ((a >> 16) & 0xFF) + (int) (((b >> 16) & 0xFF) * t));
        int g = Math.min(255, ((a >> 8) & 0xFF) + (int) (((b >> 8) & 0xFF) * t));
        int bl = Math.min(255, (a & 0xFF) + (int) ((b & 0xFF) * t));
        return (r << 16) | (g << 8) | bl;
    }
}
