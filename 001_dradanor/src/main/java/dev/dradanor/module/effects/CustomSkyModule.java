/*
 * Wraps a picture round the camera as the sky. The picture is either a built-in sky painted from
 * noise or an image file the user picks. Every frame calls ensureTexture, which starts a load only
 * when the chosen source changes. The image is read or painted off the render thread and then
 * registered as a texture through mc.execute. The generation counter ties each result to its
 * request, so an earlier, slower load cannot replace a newer one. onRender3D maps the texture onto
 * a slowly turning sphere of rings, and onDisable releases it.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FilePicker;
import dev.dradanor.util.FxRender;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3f;

public class CustomSkyModule extends SkyFxModule {
    private static final int RINGS = 18;
    private static final int SEGMENTS = 48;

    public enum Sky {
        GALAXY,
        PINK_NEBULA,
        SUNSET_CLOUDS,
        AURORA_NIGHT,
        FILE
    }

    private final EnumSetting<Sky> sky = add(new EnumSetting<>("Sky", "A built-in sky, or File for your own picture", Sky.GALAXY));
    private final StringSetting file = (StringSetting) add(new StringSetting("File", "A PNG or JPG in .minecraft/dradanor/skies, or a full path (a 2:1 panorama looks best)", "sky.png"))
        .visibleWhen(() -> sky.is(Sky.FILE));
    private final ButtonSetting choose = (ButtonSetting) add(new ButtonSetting("Choose Picture", "Pick a PNG or JPG from your computer for the sky",
        () -> FilePicker.pick("Choose a sky picture", "Pictures", FilePicker.PICTURES, path -> {
            // The picked file becomes the source, the sky switches to File, and the module turns
            // on so the picture shows at once.
            file.set(path.toString());
            sky.set(Sky.FILE);
            if (!isEnabled()) setEnabled(true);
        })))
        .visibleWhen(() -> sky.is(Sky.FILE));
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How much it covers the real sky", 1.0, 0.1, 1.0, 0.05));
    private final NumberSetting rotation = add(new NumberSetting("Rotation", "How fast it turns", 0.2, 0.0, 5.0, 0.05));
    private final NumberSetting tilt = add(new NumberSetting("Horizon", "Moves the picture's horizon up or down, in degrees", 0.0, -30.0, 30.0, 1.0));

    /**
     * Id of the texture being drawn, or null until a load finishes.
     */
    private class_2960 texture;
    /**
     * Key of the last requested source, set when its load starts, not when it ends.
     */
    private String loadedFor;
    /**
     * Raised for each load; only the result whose number still matches is kept.
     */
    private int generation;

    public CustomSkyModule() {
        super("Custom Sky", "Your own picture, or a built-in one, as the sky");
    }

    @Override
    public String getInfo() {
        return sky.is(Sky.FILE) ? file.get() : sky.getDisplayName();
    }

    private static Path folder() {
        return FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("skies");
    }

    /// reloads only when the source actually changes
    private void ensureTexture() {
        // The file name is part of the key only for File, e.g. "GALAXY|" or "FILE|sky.png", so
        // editing it while a built-in sky shows does not reload.
        String key = sky.get() + "|" + (sky.is(Sky.FILE) ? file.get() : "");
        if (key.equals(loadedFor)) return;
        // Set before the async work, so later frames don't start the same load again. A failed
        // load is not retried until the key changes or onDisable clears it.
        loadedFor = key;

        int gen = ++generation;
        // Read here, on this thread, so the task works from the settings as they were when the
        // load was asked for.
        Sky kind = sky.get();
        String name = file.get();

        CompletableFuture.supplyAsync(() -> {
                try {
                    return kind == Sky.FILE ? readFile(name) : generate(kind);
                } catch (Exception e) {
                    // A failure is reported in chat via mc.execute and yields null, which the next
                    // step skips.
                    mc.execute(() -> ChatUtil.info("Custom Sky: couldn't load " + folder().resolve(name) + " (" + e.getMessage() + ")"));
                    return null;
                }
            })
            .thenAccept(image -> mc.execute(() -> {
                if (image == null) return;
                // A newer load was requested after this one began, so this image is closed and
                // dropped.
                if (gen != generation) {
                    image.close();
                    return;
                }

                // Each load gets its own id, so the new texture is registered before the old id is
                // released.
                class_2960 location = class_2960.method_60655("dradanor", "sky/custom_" + gen);
                class_1043 tex = new class_1043(() -> "dradanor custom sky", image);
                mc.method_1531().method_4616(location, tex);
                tex.method_4524();

                if (texture != null) mc.method_1531().method_4615(texture);
                texture = location;
            }));
    }

    private static class_1011 readFile(String name) throws Exception {
        Path dir = folder();
        Files.createDirectories(dir);
        // Path.resolve returns name unchanged when it is absolute, which is how a full path works;
        // a bare name is looked up in the skies folder.
        Path target = dir.resolve(name);
        if (!Files.exists(target)) throw new FileNotFoundException("no such file; put it in that folder");

        BufferedImage read = ImageIO.read(target.toFile());
        // ImageIO.read returns null when no reader accepts the file.
        if (read == null) throw new IOException("not a picture");

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Whatever the source format, the picture is re-encoded as PNG bytes for
        // class_1011.method_49277.
        ImageIO.write(read, "png", png);
        return class_1011.method_49277(png.toByteArray());
    }

    private static float wrapNoise(double x, double y, double scale, double width) {
        // Weights noise at x against noise at x - width by how far across x is. At x 0 and at x
        // width both give fbm(0, y), so the edges match. At x 768 of 1024, u is 0.75.
        float u = (float) (x / width);
        return Noise.fbm(x, y, scale) * (1.0f - u) + Noise.fbm(x - width, y, scale) * u;
    }

    /// built-in skies, drawn from noise
    private static class_1011 generate(Sky kind) {
        int w = 1024;
        int h = 512;
        class_1011 image = new class_1011(w, h, false);
        // A fixed seed per sky, so each built-in sky gets the same stars on every load.
        Random stars = new Random(kind.ordinal() * 31L + 7L);

        for (int y = 0; y < h; y++) {
            float v = y / (float) (h - 1);
            // 1 on the top row, 0 in the middle, -1 on the bottom row.
            float elevation = 1.0f - v * 2.0f;

            for (int x = 0; x < w; x++) {
                // noise is tiled horizontally (blends across the seam) so the sky has no join
                float n = wrapNoise(x, y, 90, w);
                // x and width are both scaled by 2.3, so u stays x / w and the seam still matches.
                float fine = wrapNoise(x * 2.3, y * 2.3, 40, w * 2.3);

                int color = switch (kind) {
                    case GALAXY -> {
                        // a glowing band winding across the middle
                        float band = (float) Math.exp(-Math.pow((elevation - 0.25f * (float) Math.sin((float) x / w * Math.PI * 2)) * 3.2, 2));
                        int base = FxRender.mix(-16448498, -15396810, Math.max(0.0f, elevation) * 0.6f);
                        int glow = FxRender.mix(-9811256, -14096, fine);
                        yield FxRender.mix(base, glow, band * (0.25f + 0.5f * n) * (1.0f - 0.6f * Math.max(0.0f, fine - 0.55f) * 2.0f));
                    }
                    case PINK_NEBULA -> {
                        int base = FxRender.mix(-16120300, -14413768, (1.0f - Math.abs(elevation)) * 0.7f);
                        // Clouds appear only above n ≈ 0.34. At n 0.6, cloud is 0.41 and the mix
                        // is 0.57.
                        float cloud = Math.max(0.0f, n * 1.6f - 0.55f);
                        int gas = FxRender.mix(-41272, -10565377, fine);
                        yield FxRender.mix(base, gas, Math.min(1.0f, cloud * 1.4f));
                    }
                    case SUNSET_CLOUDS -> {
                        float up = Math.max(0.0f, elevation);
                        int base = up < 0.3f
                            ? FxRender.mix(-19366, -36982, up / 0.3f)
                            : FxRender.mix(-36982, -12961140, Math.min(1.0f, (up - 0.3f) / 0.7f));
                        if (elevation < 0.0f) base = FxRender.mix(-19366, -10868150, -elevation);

                        // y is scaled by 4, stretching the noise into flat streaks.
                        float streak = wrapNoise(x, y * 4, 70, w);
                        // There are no clouds at or just below the horizon. The mix is capped at
                        // 0.85, so the base colour always shows through.
                        float cloud = Math.max(0.0f, streak * 1.8f - 0.95f) * (up > 0.02f ? 1 : 0);
                        yield FxRender.mix(base, FxRender.mix(-7992, -30032, fine), Math.min(0.85f, cloud * 1.6f));
                    }
                    case AURORA_NIGHT -> {
                        int base = FxRender.mix(-16644078, -16115148, (1.0f - Math.abs(elevation)) * 0.8f);
                        // curtains of green, turning violet higher up
                        float wave = (float) Math.sin((float) x / w * Math.PI * 2 * 3 + n * 6);
                        // Curtains centre near elevation 0.35 and shift by up to 0.08 with the
                        // wave.
                        float curtain = (float) Math.exp(-Math.pow((elevation - 0.35f - wave * 0.08f) * 7.0f, 2)) * (0.4f + 0.6f * fine);
                        // The mix rises from 0 at elevation 0.25 to 1 at about 0.58 and above.
                        int light = FxRender.mix(-12714080, -4957441, Math.max(0.0f, Math.min(1.0f, (elevation - 0.25f) * 3.0f)));
                        yield FxRender.mix(base, light, Math.min(1.0f, curtain * 1.3f));
                    }
                    // Needed so the switch covers every value; File images come from readFile.
                    case FILE -> -16777216;
                };

                image.method_61941(x, y, 0xFF000000 | color);
            }
        }

        // Sunset skies get no stars.
        if (kind != Sky.SUNSET_CLOUDS) {
            for (int i = 0; i < 2600; i++) {
                int x = stars.nextInt(w);
                // Only the top 307 of 512 rows get stars, which is above about elevation -0.2.
                int y = stars.nextInt(h * 6 / 10);
                // Raising to the power 2.5 leaves most stars dim. One in five mixes toward the
                // first colour instead of -1.
                float bright = (float) Math.pow(stars.nextFloat(), 2.5);
                int c = FxRender.mix(image.method_61940(x, y) | 0xFF000000, stars.nextFloat() < 0.2f ? -10000 : -1, 0.4f + 0.6f * bright);
                image.method_61941(x, y, c);
                // Bright stars spill half their colour onto the pixel to the right and the one
                // below, held inside the image at its edges.
                if (bright > 0.7f) {
                    int soft = FxRender.mix(image.method_61940(Math.min(w - 1, x + 1), y) | 0xFF000000, c, 0.5f);
                    image.method_61941(Math.min(w - 1, x + 1), y, soft);
                    image.method_61941(x, Math.min(h - 1, y + 1), soft);
                }
            }
        }

        return image;
    }

    @Override
    protected void onDisable() {
        // Clearing the key as well means enabling again starts a fresh load.
        if (texture != null) mc.method_1531().method_4615(texture);
        texture = null;
        loadedFor = null;
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        if (mc.field_1687 == null || !hasSky()) return;
        ensureTexture();
        // Nothing is drawn until a load has registered a texture.
        if (texture == null) return;

        float distance = skyDistance();
        double turn = time() * rotation.get();
        float alpha = opacity.getFloat();
        // Faded white, so the texture's own colours pass through with Opacity as alpha.
        int color = FxRender.fade(0xFFFFFFFF, alpha);

        class_4588 consumer = FxRender.textured(event, texture, false, false);
        class_4587.class_4665 pose = event.matrices().method_23760();

        float shift = tilt.getFloat();
        for (int i = 0; i < RINGS; i++) {
            float v1 = i / (float) RINGS;
            float v2 = (i + 1) / (float) RINGS;
            // v runs from straight up at top to straight down at the bottom
            double e1 = 90.0f - v1 * 180.0f + shift;
            double e2 = 90.0f - v2 * 180.0f + shift;

            for (int j = 0; j < SEGMENTS; j++) {
                float u1 = j / (float) SEGMENTS;
                float u2 = (j + 1) / (float) SEGMENTS;
                // u maps the picture's width to one full turn, 7.5 degrees per segment, offset by
                // turn, which grows with time.
                double a1 = u1 * 360.0f + turn;
                double a2 = u2 * 360.0f + turn;

                Vector3f p1 = direction(a1, clamp(e1)).mul(distance);
                Vector3f p2 = direction(a2, clamp(e1)).mul(distance);
                Vector3f p3 = direction(a2, clamp(e2)).mul(distance);
                Vector3f p4 = direction(a1, clamp(e2)).mul(distance);

                FxRender.textured(consumer, pose, p1.x, p1.y, p1.z, u1, v1, color);
                FxRender.textured(consumer, pose, p2.x, p2.y, p2.z, u2, v1, color);
                FxRender.textured(consumer, pose, p3.x, p3.y, p3.z, u2, v2, color);
                FxRender.textured(consumer, pose, p4.x, p4.y, p4.z, u1, v2, color);

                // The same quad again with its vertices reversed, so it shows from either side.
                FxRender.textured(consumer, pose, p4.x, p4.y, p4.z, u1, v2, color);
                FxRender.textured(consumer, pose, p3.x, p3.y, p3.z, u2, v2, color);
                FxRender.textured(consumer, pose, p2.x, p2.y, p2.z, u2, v1, color);
                FxRender.textured(consumer, pose, p1.x, p1.y, p1.z, u1, v1, color);
            }
        }
    }

    /// keeps the rings just off the poles
    private static double clamp(double elevation) {
        return Math.max(-89.9, Math.min(89.9, elevation));
    }
}
