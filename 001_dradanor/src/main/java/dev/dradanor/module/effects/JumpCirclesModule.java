/*
 * Spawns a fading ground ripple or flat picture at a wearer's feet whenever that wearer's grounded
 * flag changes between ticks. onTick compares each wearer's current flag with the one stored in
 * grounded on the previous tick, and appends a Circle when jumps or landings are switched on.
 * onRender3D expires old circles, moves to each one relative to the camera, and hands it to ripple
 * or image. For the Image style with Picture.FILE, texture() calls load, which decodes the file on
 * a worker thread and registers it as a texture back on the client thread. The generation counter
 * throws away results from any load that a newer file name has superseded.
 */
package dev.dradanor.module.effects;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FilePicker;
import dev.dradanor.util.FxRender;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

/** Rings or pictures that ripple out under you when you jump and land. */
public class JumpCirclesModule extends PlayerFxModule {

    /**
     * RING and DOUBLE draw a soft band that grows outward, and DOUBLE adds a second band that
     * starts late. SHOCKWAVE draws a filled disc, and IMAGE hands drawing to image() using the
     * texture from texture().
     */
    public enum Style {
        RING, DOUBLE, SHOCKWAVE, IMAGE
    }

    /** Built-in pictures, or your own file. Files go in {@code .minecraft/dradanor/jumpcircles}. */
    public enum Picture {
        /**
         * Each built-in picture maps to a fixed texture under the dradanor namespace, for
         * example HEART gives textures/fx/jump_heart.png.
         */
        STAR_OF_DAVID("star_of_david"),
        HEART("heart"),
        STAR("star"),
        MOON("moon"),
        SNOWFLAKE("snowflake"),
        PENTACLE("pentacle"),
        /**
         * FILE has no texture of its own; texture() loads the picture named by the File setting
         * instead.
         */
        FILE(null);

        /**
         * Null only for FILE, and texture() never returns this field for FILE.
         */
        final class_2960 texture;

        Picture(String name) {
            texture = name == null ? null : class_2960.method_60655("dradanor", "textures/fx/jump_" + name + ".png");
        }
    }

    /**
     * Number of slices each ring passes to FxRender.ring.
     */
    private static final int SEGMENTS = 48;
    /**
     * Cap on live circles. Once the list grows past this, onTick drops the oldest, so at most 64
     * are kept.
     */
    private static final int MAX_CIRCLES = 64;

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style",
            "Ring: one ripple. Double: two, one after the other. Shockwave: a filled disc. Image: a picture",
            Style.RING));
    private final EnumSetting<Picture> picture = add(new EnumSetting<>("Image", "Which picture, or File for your own",
            Picture.STAR_OF_DAVID))
            .visibleWhen(() -> style.is(Style.IMAGE));
    private final StringSetting file = add(new StringSetting("File",
            "A PNG or JPG in .minecraft/dradanor/jumpcircles, or a full path", "circle.png"))
            .visibleWhen(() -> style.is(Style.IMAGE) && picture.is(Picture.FILE));
    /**
     * The callback stores the picked path and switches Image to FILE. The next texture() call then
     * sees a new name and starts a load.
     */
    private final ButtonSetting choose = add(new ButtonSetting("Choose Picture",
            "Pick a PNG or JPG from your computer for the circles",
            () -> FilePicker.pick("Choose a jump circle picture", "Pictures", FilePicker.PICTURES, path -> {
                file.set(path.toString());
                picture.set(Picture.FILE);
            })))
            .visibleWhen(() -> style.is(Style.IMAGE) && picture.is(Picture.FILE));
    private final BoolSetting tint = add(new BoolSetting("Tint",
            "Colour the picture with the palette (off keeps a file's own colours)", true))
            .visibleWhen(() -> style.is(Style.IMAGE));
    private final BoolSetting glow = add(new BoolSetting("Glow", "Add the picture as light, so it shines in the dark",
            true)).visibleWhen(() -> style.is(Style.IMAGE));
    private final NumberSetting spin = add(new NumberSetting("Spin",
            "How far the picture turns as it spreads, in degrees", 90, -360, 360, 5))
            .visibleWhen(() -> style.is(Style.IMAGE));
    private final BoolSetting onJump = add(new BoolSetting("On Jump", "When you jump", true));
    private final BoolSetting onLand = add(new BoolSetting("On Land", "When you land", false));
    private final NumberSetting radius = add(new NumberSetting("Radius", "How far the ripple spreads", 1.6, 0.4, 5.0, 0.05));
    private final NumberSetting duration = add(new NumberSetting("Duration", "Seconds each ripple lasts", 0.9, 0.2, 3.0, 0.05));
    /**
     * Share of the outer radius that the band covers. ripple puts the inner edge at outer × (1 -
     * width), so at full spread with radius 1.6 and width 0.18 the inner edge sits at about 1.31.
     */
    private final NumberSetting width = add(new NumberSetting("Width", "How thick the ring is, as a share of its size", 0.18, 0.03, 0.6, 0.01))
            .visibleWhen(() -> !style.is(Style.IMAGE));

    /**
     * Palette that ripple and image sample by position with palette.at(t).
     */
    private final Palette palette = palette(0xFFFF77C8, 0xFF8AB8FF);
    private final EnumSetting<ShowOn> showOn = showOnSetting();

    /**
     * pos is the wearer's position raised by 0.02, so the flat shape sits just above the ground.
     * start is a System.nanoTime stamp, and angle is read from the player at trigger time; image()
     * uses it to turn the picture.
     */
    private record Circle(class_243 pos, long start, float angle) {
    }

    /**
     * Oldest first: onTick appends and trims from the front, and onRender3D removes expired
     * entries.
     */
    private final List<Circle> circles = new ArrayList<>();
    /**
     * Grounded flag per entity id from the previous tick. An id with no entry makes no circle, so
     * a player seen for the first time never triggers one.
     */
    private final Map<Integer, Boolean> grounded = new HashMap<>();
    /**
     * Id of the custom texture currently registered, or null until a load succeeds. It is released
     * from the texture manager when a newer load replaces it.
     */
    private class_2960 fileTexture;
    /**
     * Set as soon as a load starts, not when it ends, so a failed file is not retried until the
     * name changes.
     */
    private String loadedFile;
    /**
     * Bumped by each load. A finished load is applied only if it is still the latest, and the
     * value also makes each registered id distinct.
     */
    private int generation;

    public JumpCirclesModule() {
        super("Jump Circles", "Rings or pictures ripple out where you jump and land");
    }

    @Override
    public String getInfo() {
        // Only the Image style shows extra info: the file name for FILE, otherwise the picture's
        // display name.
        if (!style.is(Style.IMAGE)) {
            return null;
        }
        return picture.is(Picture.FILE) ? file.get() : picture.getDisplayName();
    }

    @Override
    protected void onDisable() {
        // Clearing grounded means the first tick after re-enabling only records flags and makes no
        // circles.
        circles.clear();
        grounded.clear();
    }

    @Override
    public void onTick() {
        // Rebuilt each tick from the current wearers only, so players who stop wearing the effect
        // drop out of grounded.
        Map<Integer, Boolean> seen = new HashMap<>();
        for (class_1657 player : wearers(true)) {
            boolean onGround = player.method_24828();
            Boolean before = grounded.get(player.method_5628());
            // A null entry means this id wasn't seen last tick, so only a real change since the
            // previous tick counts.
            if (before != null && before != onGround) {
                // Leaving the ground counts as a jump only if the y component from method_18798 is
                // above 0.1. Any switch to onGround counts as a landing.
                boolean jumped = !onGround && player.method_18798().field_1351 > 0.1;
                if ((jumped && onJump.get()) || (onGround && onLand.get())) {
                    circles.add(new Circle(player.method_73189().method_1031(0, 0.02, 0),
                            System.nanoTime(), player.method_36454()));
                    // Removing index 0 drops the oldest circle, keeping the list at MAX_CIRCLES.
                    if (circles.size() > MAX_CIRCLES) {
                        circles.remove(0);
                    }
                }
            }
            seen.put(player.method_5628(), onGround);
        }
        // Replacing the whole map, rather than updating it, forgets ids that weren't seen this
        // tick.
        grounded.clear();
        grounded.putAll(seen);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        long now = System.nanoTime();
        // In DOUBLE the second ring starts 0.3 of a duration late, so circles live 1.3 durations;
        // for example, 0.9 s becomes 1.17 s.
        double life = duration.get() * (style.is(Style.DOUBLE) ? 1.3 : 1.0);
        // Circles expire here even when nothing ends up drawn, such as while a custom texture is
        // missing.
        circles.removeIf(c -> (now - c.start) / 1e9 > life);
        if (circles.isEmpty()) {
            return;
        }
        // Each circle is drawn translated by its offset from this camera position.
        class_243 cam = event.camera().field_63078;
        class_4587 matrices = event.matrices();

        if (style.is(Style.IMAGE)) {
            class_2960 texture = texture();
            // Null while a custom file is loading or after a failed load; nothing is drawn until
            // then.
            if (texture == null) {
                return;
            }
            class_4588 consumer = FxRender.textured(event, texture, glow.get(), false);
            for (Circle circle : circles) {
                // Progress is age divided by the plain duration, so image() stops drawing at 1.
                float progress = (float) ((now - circle.start) / 1e9 / duration.get());
                // Push and pop keep each circle's translation and rotation from leaking into the
                // next circle.
                matrices.method_22903();
                matrices.method_46416((float) (circle.pos.field_1352 - cam.field_1352),
                        (float) (circle.pos.field_1351 - cam.field_1351), (float) (circle.pos.field_1350 - cam.field_1350));
                image(consumer, matrices, circle, progress);
                matrices.method_22909();
            }
            return;
        }

        class_4588 light = FxRender.quads(event, true, false);
        for (Circle circle : circles) {
            double age = (now - circle.start) / 1e9;
            matrices.method_22903();
            matrices.method_46416((float) (circle.pos.field_1352 - cam.field_1352),
                    (float) (circle.pos.field_1351 - cam.field_1351), (float) (circle.pos.field_1350 - cam.field_1350));
            // For DOUBLE, the second call gets a negative progress during the first 0.3 of a
            // duration, and ripple skips it. It reaches 1 at 1.3 durations, which is just when the
            // circle expires.
            ripple(light, matrices.method_23760(), (float) (age / duration.get()));
            if (style.is(Style.DOUBLE)) {
                ripple(light, matrices.method_23760(), (float) ((age - duration.get() * 0.3) / duration.get()));
            }
            matrices.method_22909();
        }
    }

    /**
     * One ring at progress 0..1.
     *
     * @param progress where in its life this ring is
     */
    private void ripple(class_4588 consumer, class_4587.class_4665 pose, float progress) {
        // Out-of-range progress draws nothing, which hides DOUBLE's delayed ring before it starts.
        if (progress <= 0 || progress >= 1) {
            return;
        }
        // Ease-out cubic: at progress 0.5, eased is 1 - 0.125 = 0.875, so a 1.6 radius has already
        // reached 1.4.
        float eased = 1 - (float) Math.pow(1 - progress, 3);
        float outer = radius.getFloat() * eased;
        // Opacity falls linearly to zero over the ring's life.
        float alpha = 1 - progress;
        if (style.is(Style.SHOCKWAVE)) {
            FxRender.ring(consumer, pose, 0, outer, 0, SEGMENTS,
                    (t, inside) -> FxRender.fade(palette.at(t), alpha * (inside ? 0.08f : 0.7f)));
            return;
        }
        // The band runs from inner to outer. Its two halves meet at mid with full alpha and are
        // transparent at both edges, which softens the band.
        float inner = outer * (1 - width.getFloat());
        float mid = (inner + outer) / 2;
        FxRender.ring(consumer, pose, inner, mid, 0, SEGMENTS,
                (t, inside) -> FxRender.fade(palette.at(t), inside ? 0 : alpha));
        FxRender.ring(consumer, pose, mid, outer, 0, SEGMENTS,
                (t, inside) -> FxRender.fade(palette.at(t), inside ? alpha : 0));
    }

    /**
     * One picture, flat on the ground, growing as it spreads.
     *
     * @param progress where in its life this circle is
     */
    private void image(class_4588 consumer, class_4587 matrices, Circle circle, float progress) {
        if (progress <= 0 || progress >= 1) {
            return;
        }
        float eased = 1 - (float) Math.pow(1 - progress, 3);
        // The picture starts at a quarter of the radius and grows to full size. With radius 1.6, r
        // goes from 0.4 to 1.6.
        float r = radius.getFloat() * (0.25f + 0.75f * eased);
        // Fades in over the first eighth of its life, then out as 1 - progress². At progress 0.5
        // this gives 1 × 0.75 = 0.75.
        float alpha = Math.min(1f, progress * 8f) * (1 - progress * progress);
        // Face the way the player looked, then turn by the spin as it spreads.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-circle.angle + spin.getFloat() * eased));
        var pose = matrices.method_23760();
        int[] corners = new int[4];
        for (int i = 0; i < 4; i++) {
            // Corners sample the palette a quarter apart, and the samples drift with progress.
            // With Tint off every corner is white, so only alpha changes.
            int color = tint.get() ? palette.at(i / 4f + progress * 0.5f) : 0xFFFFFFFF;
            corners[i] = FxRender.fade(color, alpha);
        }
        // Four corners of a square with half-side r on the local x-z plane, mapped to texture
        // coordinates 0..1, so the whole picture fills the square.
        FxRender.textured(consumer, pose, -r, 0, -r, 0, 0, corners[0]);
        FxRender.textured(consumer, pose, -r, 0, r, 0, 1, corners[1]);
        FxRender.textured(consumer, pose, r, 0, r, 1, 1, corners[2]);
        FxRender.textured(consumer, pose, r, 0, -r, 1, 0, corners[3]);
    }

    /** The texture to draw: a built-in one, or your own file, loaded again when its name changes. */
    private class_2960 texture() {
        Picture which = picture.get();
        if (which != Picture.FILE) {
            return which.texture;
        }
        String name = file.get();
        // Because loadedFile is set when a load starts, each name triggers one load instead of one
        // per frame. Meanwhile fileTexture still returns the previous picture, or null.
        if (!name.equals(loadedFile)) {
            load(name);
        }
        return fileTexture;
    }

    private static java.nio.file.Path folder() {
        return FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("jumpcircles");
    }

    /** Load your file off the main thread; a bad one is reported in chat. */
    private void load(String name) {
        // Recorded before the async work so texture() won't call load again on the next frame.
        loadedFile = name;
        // Captured so the callback can tell whether a newer load started while this one ran.
        int gen = ++generation;
        CompletableFuture.supplyAsync(() -> {
            try {
                java.nio.file.Path dir = folder();
                Files.createDirectories(dir);
                // Path.resolve returns name unchanged when it is absolute, so a full path from the
                // picker is used as is.
                java.nio.file.Path target = dir.resolve(name);
                if (!Files.exists(target)) {
                    throw new FileNotFoundException("no such file; put it in that folder");
                }
                // ImageIO.read returns null when no reader recognises the file.
                java.awt.image.BufferedImage read = ImageIO.read(target.toFile());
                if (read == null) {
                    throw new IOException("not a picture");
                }
                // Re-encoding to PNG lets any format ImageIO can read, such as JPG, reach
                // method_49277 as PNG bytes.
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                ImageIO.write(read, "png", png);
                return class_1011.method_49277(png.toByteArray());
            } catch (Exception e) {
                // The chat message is sent through mc.execute so it runs on the client thread, not
                // the worker.
                mc.execute(() -> ChatUtil.info("Jump Circles: couldn't load " + folder().resolve(name)
                        + " (" + e.getMessage() + ")"));
                return null;
            }
        }).thenAccept(image -> mc.execute(() -> {
            if (image == null) {
                return;
            }
            // A newer load has started, so this image is closed instead of registered.
            if (gen != generation) {
                image.close();
                return;
            }
            // The gen suffix gives every load its own id, so the new texture never overwrites the
            // one still in use.
            class_2960 id = class_2960.method_60655("dradanor", "jumpcircles/custom_" + gen);
            class_1043 tex = new class_1043(() -> "dradanor jump circle", image);
            mc.method_1531().method_4616(id, tex);
            tex.method_4524();
            // The previous custom texture is released only after its replacement is registered.
            if (fileTexture != null) {
                mc.method_1531().method_4615(fileTexture);
            }
            fileTexture = id;
        }));
    }
}
