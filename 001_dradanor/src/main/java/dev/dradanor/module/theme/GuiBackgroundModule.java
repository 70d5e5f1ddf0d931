package dev.dradanor.module.theme;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.FilePicker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/** Your own see-through picture behind the ClickGUI. */
public class GuiBackgroundModule extends dev.dradanor.module.Module {

    /** How the picture sizes up to the area it has to cover. */
    public enum Fit { COVER, FIT, STRETCH }

    private final StringSetting file = add(new StringSetting("File", "A PNG or JPG: a name in .minecraft/dradanor/backgrounds, or a full path", "gui.png"));
    private final ButtonSetting choose = add(new ButtonSetting("Choose Picture", "Pick a PNG or JPG from your computer", this::chooseFile));
    private final NumberSetting opacity = add(new NumberSetting("Opacity", "How see-through the picture is: low lets the glass and world show through", 0.35, 0.05, 1.0, 0.05));
    private final EnumSetting<Fit> fit = add(new EnumSetting<>("Fit", "Cover fills it (cropping), Fit shows all of it, Stretch squashes it to fill", Fit.COVER));
    private final BoolSetting wholeScreen = add(new BoolSetting("Whole Screen",
            "Behind everything over the whole screen, instead of only in the menu's window", false));

    /** The loaded texture and its size in pixels. */
    private class_2960 texture;
    private int texWidth, texHeight;
    /** The file the open texture was loaded for, so a change prompts a reload. */
    private String loadedFor;
    /** Bumped per load, so a reload that raced another is discarded instead of drawn. */
    private int generation;

    public GuiBackgroundModule() {
        super("GUI Background", "Your own see-through PNG or JPG behind the ClickGUI", Category.THEME);
    }

    @Override
    public String getInfo() {
        String name = file.get();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /** This module's instance, or null while the modules aren't loaded yet. */
    private static GuiBackgroundModule module() {
        if (DradaNor.getModules() == null) return null;
        try {
            return DradaNor.getModules().get(GuiBackgroundModule.class);
        } catch (IllegalArgumentException notYet) {
            return null;
        }
    }

    /**
     * Paints the picture over the whole screen when Whole Screen is on; {@code shown} fades it.
     */
    public static void drawScreen(class_332 context, int width, int height, float shown) {
        GuiBackgroundModule m = module();
        if (m == null || !m.isEnabled() || !m.wholeScreen.get()) return;
        m.paint(context, 0, 0, width, height, 0, shown);
    }

    /**
     * Paints the picture inside one window, with its rounded corners, when Whole Screen is off.
     */
    public static void drawWindow(class_332 context, int x1, int y1, int x2, int y2, int radius) {
        GuiBackgroundModule m = module();
        if (m == null || !m.isEnabled() || m.wholeScreen.get()) return;
        m.paint(context, x1, y1, x2, y2, radius, 1f);
    }

    /** Draws the loaded picture over the given area, corners rounded and scaled and placed by Fit. */
    private void paint(class_332 context, int x1, int y1, int x2, int y2, int radius, float shown) {
        ensureTexture();
        if (texture == null || texWidth <= 0 || texHeight <= 0) return;
        int w = x2 - x1;
        int h = y2 - y1;
        if (w <= 0 || h <= 0) return;
        int alpha = Math.round((float) (opacity.get() * shown) * 255f);
        if (alpha <= 2) return;
        int color = (alpha << 24) | 0xFFFFFF;
        // How texture pixels map onto screen pixels.
        float sx, sy;
        switch (fit.get()) {
            case FIT -> {
                // All of it, letterboxed and centred.
                float s = Math.min((float) w / texWidth, (float) h / texHeight);
                int dw = Math.round(texWidth * s), dh = Math.round(texHeight * s);
                int ox = x1 + (w - dw) / 2, oy = y1 + (h - dh) / 2;
                context.method_25293(class_10799.field_56883, texture, ox, oy, 0f, 0f,
                        dw, dh, texWidth, texHeight, texWidth, texHeight, color);
                return;
            }
            case STRETCH -> {
                sx = (float) w / texWidth;
                sy = (float) h / texHeight;
            }
            default -> {
                // Cover: the tighter axis fills, the other crops.
                sx = sy = Math.max((float) w / texWidth, (float) h / texHeight);
            }
        }
        // Where on the texture the area starts, centred.
        float u0 = (texWidth - w / sx) / 2f;
        float v0 = (texHeight - h / sy) / 2f;
        int r = Math.min(radius, Math.min(w, h) / 2);
        // Rounded corners: the top and bottom r rows go one row at a time, inset to follow the
        // curve; the middle is one strip.
        for (int row = 0; row < r; row++) {
            // How far in the corner curve reaches at this row.
            double dy = r - row - 0.5;
            int inset = (int) Math.ceil(r - Math.sqrt(Math.max(0, r * r - dy * dy)));
            strip(context, x1, y1, w, sx, sy, u0, v0, inset, row, 1, color);
            strip(context, x1, y1, w, sx, sy, u0, v0, inset, h - 1 - row, 1, color);
        }
        strip(context, x1, y1, w, sx, sy, u0, v0, 0, r, h - 2 * r, color);
    }

    /** One strip of the picture: rows tall, across the fitted width minus the given side insets. */
    private void strip(class_332 context, int x1, int y1, int w, float sx, float sy,
                       float u0, float v0, int inset, int row, int rows, int color) {
        if (rows <= 0 || w - 2 * inset <= 0) return;
        // Where the strip starts on the texture.
        float u = u0 + inset / sx;
        float v = v0 + row / sy;
        context.method_25293(class_10799.field_56883, texture, x1 + inset, y1 + row, u, v,
                w - 2 * inset, rows, Math.max(1, Math.round((w - 2 * inset) / sx)),
                Math.max(1, Math.round(rows / sy)), texWidth, texHeight, color);
    }

    /** Loads the chosen file onto the GPU, reloading when the File setting changed. */
    private void ensureTexture() {
        String name = file.get().trim();
        if (name.equals(loadedFor)) return;
        loadedFor = name;
        final int gen = ++generation;
        CompletableFuture.supplyAsync(() -> {
            try {
                return read(name);
            } catch (Exception e) {
                mc.execute(() -> ChatUtil.info("GUI Background: couldn't load " + resolve(name) + " (" + e.getMessage() + ")"));
                return null;
            }
        }).thenAccept(image -> mc.execute(() -> {
            if (image == null) return;
            // Another file was picked mid-load: this image is stale, drop it.
            if (gen != generation) {
                image.close();
                return;
            }
            class_2960 location = class_2960.method_60655("dradanor", "gui_background/" + gen);
            class_1043 tex = new class_1043(() -> "dradanor gui background", image);
            mc.method_1531().method_4616(location, tex);
            tex.method_4524();
            if (texture != null) mc.method_1531().method_4615(texture);
            texture = location;
            texWidth = image.method_4307();
            texHeight = image.method_4323();
        }));
    }

    /** Where a File value points: used as given when absolute, else next to the other pictures. */
    private static Path resolve(String name) {
        Path given = Path.of(name);
        return given.isAbsolute() ? given : MenuBackgroundModule.folder().resolve(name);
    }

    /** Reads and decodes the image, as {@code .png} or {@code .jpg}. */
    private static class_1011 read(String name) throws Exception {
        Files.createDirectories(MenuBackgroundModule.folder());
        Path picturePath = resolve(name);
        if (!Files.exists(picturePath))
            throw new FileNotFoundException("no such file; use Choose Picture or put it in that folder");
        // Decode with ImageIO and re-encode as PNG, so JPGs load too.
        BufferedImage picture = ImageIO.read(picturePath.toFile());
        if (picture == null) throw new IOException("not a picture");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return class_1011.method_49277(png.toByteArray());
    }

    /** Opens the system picker and makes the picked picture the one the GUI sees through. */
    private void chooseFile() {
        FilePicker.pick("Choose a ClickGUI background", "Pictures", FilePicker.PICTURES, picked -> {
            file.set(picked.toString());
            if (!isEnabled()) setEnabled(true);
            DradaNor.getConfig().save();
        });
    }
}
