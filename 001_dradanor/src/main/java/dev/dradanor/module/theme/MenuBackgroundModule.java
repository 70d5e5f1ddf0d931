package dev.dradanor.module.theme;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.FilePicker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Your own picture behind the main menu. A name you type is read from the dradanor backgrounds
 * folder, and a picker can browse anywhere on your computer for a PNG or JPG. A full path is used
 * as is: the picture is never copied, just drawn from where it already is.
 */
public class MenuBackgroundModule extends dev.dradanor.module.Module {

    private final StringSetting file = add(new StringSetting("File", "A PNG or JPG in .minecraft/dradanor/backgrounds, or a full path", "background.png"));
    private final ButtonSetting choose = add(new ButtonSetting("Choose Picture", "Pick a PNG or JPG from your computer for the menu",
            () -> FilePicker.pick("Choose a menu background", "Pictures", FilePicker.PICTURES, path -> {
                file.set(path.toString());
                if (!isEnabled()) setEnabled(true);
                DradaNor.getConfig().save();
            })));
    private final NumberSetting dim = add(new NumberSetting("Dim", "How much darker to make it so the menu stays readable", 0.25, 0.0, 0.9, 0.05));

    /** The loaded texture and its size in pixels. */
    private class_2960 texture;
    private int texWidth, texHeight;
    /** The file the open texture was loaded for, so a change prompts a reload. */
    private String loadedFor;
    /** Bumped per load, so a reload that raced another is discarded instead of drawn. */
    private int generation;

    public MenuBackgroundModule() {
        super("Menu Background", "Use your own PNG or JPG as the main menu background", Category.THEME);
    }

    @Override
    public String getInfo() {
        return file.get();
    }

    /** The folder the background picture is read from. */
    public static Path folder() {
        return FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("backgrounds");
    }

    /**
     * Draws the picture over the whole screen, scaled to cover it and cropped to fit, and dimmed.
     * Returns whether it drew.
     */
    public static boolean draw(class_332 context, int width, int height) {
        if (DradaNor.getModules() == null) return false;
        var module = DradaNor.getModules().get(MenuBackgroundModule.class);
        return module.isEnabled() && module.render(context, width, height);
    }

    private boolean render(class_332 context, int width, int height) {
        ensureTexture();
        if (texture == null || texWidth <= 0 || texHeight <= 0) return false;
        // Scale so the picture covers every pixel, then centre it: the overhang crops away.
        float scale = Math.max((float) width / texWidth, (float) height / texHeight);
        int drawW = Math.round(texWidth * scale);
        int drawH = Math.round(texHeight * scale);
        int x = (width - drawW) / 2;
        int y = (height - drawH) / 2;
        context.method_25302(class_10799.field_56883, texture, x, y, 0f, 0f,
                drawW, drawH, texWidth, texHeight, texWidth, texHeight);
        int alpha = (int) (dim.get() * 255);
        if (alpha > 0) context.method_25294(0, 0, width, height, alpha << 24);
        return true;
    }

    /** Loads the chosen file onto the GPU, reloading when the File setting changed. */
    private void ensureTexture() {
        String name = file.get();
        if (name.equals(loadedFor)) return;
        loadedFor = name;
        final int gen = ++generation;
        CompletableFuture.supplyAsync(() -> {
            try {
                return read(name);
            } catch (Exception e) {
                DradaNor.LOGGER.warn("Menu Background: couldn't load {} ({})", folder().resolve(name), e.getMessage());
                return null;
            }
        }).thenAccept(image -> mc.execute(() -> {
            if (image == null) return;
            // Another file was picked mid-load: this image is stale, drop it.
            if (gen != generation) {
                image.close();
                return;
            }
            class_2960 id = class_2960.method_60655("dradanor", "menu_background/" + gen);
            var tex = new class_1043(() -> "dradanor menu background", image);
            mc.method_1531().method_4616(id, tex);
            tex.method_4524();
            if (texture != null) mc.method_1531().method_4615(texture);
            texture = id;
            texWidth = image.method_4307();
            texHeight = image.method_4323();
        }));
    }

    /** Reads and decodes the image, as {@code .png} or {@code .jpg}. */
    private static class_1011 read(String name) throws Exception {
        Path dir = folder();
        Files.createDirectories(dir);
        Path picturePath = dir.resolve(name);
        if (!Files.exists(picturePath))
            throw new FileNotFoundException("no such file; put it in that folder");
        // Re-encode the picture as a PNG, whatever format the file is in.
        BufferedImage image = ImageIO.read(picturePath.toFile());
        if (image == null) throw new IOException("not a picture");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return class_1011.method_49277(png.toByteArray());
    }
}
