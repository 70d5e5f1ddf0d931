package dev.dradanor.module.theme;

import com.mojang.blaze3d.platform.NativeImage;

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

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Your own picture behind the ClickGUI — any PNG or JPG: a full path (the
 * file box, or the Choose Picture button) or a name in
 * {@code .minecraft/dradanor/backgrounds}. The opacity slider decides how
 * much of the picture shows.
 */
public class GuiBackgroundModule extends dev.dradanor.module.Module {
    public enum Fit { COVER, FIT, STRETCH }

    private final StringSetting file = add(new StringSetting("File",
            "A PNG or JPG: a name in .minecraft/dradanor/backgrounds, or a full path", "gui.png"));
    private final ButtonSetting choose = add(new ButtonSetting("Choose Picture", "Pick a PNG or JPG from your computer", this::chooseFile));
    private final NumberSetting opacity = add(new NumberSetting("Opacity",
            "How see-through the picture is: low lets the glass and world show through", 0.35, 0.05, 1.0, 0.05));
    private final EnumSetting<Fit> fit = add(new EnumSetting<>("Fit",
            "Cover fills it (cropping), Fit shows all of it, Stretch squashes it to fill", Fit.COVER));
    private final BoolSetting wholeScreen = add(new BoolSetting("Whole Screen",
            "Behind everything over the whole screen, instead of only in the menu's window", false));

    // The loaded picture, re-uploaded whenever the file box changes, and
    // tagged so an answer from a file we've since moved away from is dropped
    // rather than swapped in.
    private Identifier texture;
    private int texWidth;
    private int texHeight;
    private String loadedFor;
    private int generation;

    public GuiBackgroundModule() {
        super("GUI Background", "Your own see-through PNG or JPG behind the ClickGUI", Category.BACKDROP);
    }

    @Override
    public String getInfo() {
        // Just the name of the picture, not its path.
        String name = file.get();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    private static GuiBackgroundModule module() {
        if (DradaNor.getModules() == null) return null;
        try {
            return DradaNor.getModules().get(GuiBackgroundModule.class);
        } catch (IllegalArgumentException notYet) {
            return null; // looked up before the registry finished building
        }
    }

    /** The whole-screen picture, faded by {@code shown}. */
    public static void drawScreen(GuiGraphicsExtractor context, int width, int height, float shown) {
        GuiBackgroundModule m = module();
        if (m == null || !m.isEnabled() || !m.wholeScreen.get()) return;
        m.paint(context, 0, 0, width, height, 0, shown);
    }

    /** The picture inside the menu's window, with rounded corners. */
    public static void drawWindow(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int radius) {
        GuiBackgroundModule m = module();
        if (m == null || !m.isEnabled() || m.wholeScreen.get()) return;
        m.paint(context, x1, y1, x2, y2, radius, 1f);
    }

    private void paint(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int radius, float shown) {
        ensureTexture();
        if (texture == null || texWidth <= 0 || texHeight <= 0) return;

        int w = x2 - x1, h = y2 - y1;
        if (w <= 0 || h <= 0) return;

        int alpha = Math.round((float) (opacity.get() * shown) * 255f);
        if (alpha <= 2) return;
        int color = (alpha << 24) | 0xFFFFFF;

        // source UV crop per fit mode
        float sx, sy, u0, v0;
        switch (fit.get()) {
            case FIT -> {
                // Show the whole picture, centered, without filling the panel.
                float s = Math.min((float) w / texWidth, (float) h / texHeight);
                int dw = Math.round(texWidth * s), dh = Math.round(texHeight * s);
                int ox = x1 + (w - dw) / 2, oy = y1 + (h - dh) / 2;
                context.blit(RenderPipelines.GUI_TEXTURED, texture, ox, oy, 0f, 0f, dw, dh, texWidth, texHeight, texWidth, texHeight, color);
                return;
            }
            case STRETCH -> { sx = (float) w / texWidth; sy = (float) h / texHeight; }
            default -> { sx = sy = Math.max((float) w / texWidth, (float) h / texHeight); } // COVER
        }
        u0 = (texWidth - w / sx) / 2f;
        v0 = (texHeight - h / sy) / 2f;

        // Clip to the panel's rounded corners: draw horizontal strips, each
        // inset to the corner arc at its height.
        int r = Math.min(radius, Math.min(w, h) / 2);
        for (int row = 0; row < r; row++) {
            double dy = r - row - 0.5;
            int inset = (int) Math.ceil(r - Math.sqrt(Math.max(0, r * r - dy * dy)));
            strip(context, x1, y1, w, sx, sy, u0, v0, inset, row, 1, color);
            strip(context, x1, y1, w, sx, sy, u0, v0, inset, h - 1 - row, 1, color);
        }
        strip(context, x1, y1, w, sx, sy, u0, v0, 0, r, h - 2 * r, color);
    }

    /** One strip of the source crop, inset from both sides. */
    private void strip(GuiGraphicsExtractor context, int x1, int y1, int w, float sx, float sy,
                       float u0, float v0, int inset, int row, int rows, int color) {
        if (rows <= 0 || w - 2 * inset <= 0) return;
        float u = u0 + inset / sx, v = v0 + row / sy;
        context.blit(RenderPipelines.GUI_TEXTURED, texture, x1 + inset, y1 + row,
                u, v, w - 2 * inset, rows, Math.max(1, Math.round((w - 2 * inset) / sx)),
                Math.max(1, Math.round(rows / sy)), texWidth, texHeight, color);
    }

    /** Load/swap the texture as the file box changes — read and decoded off
     *  the render thread, uploaded on it. */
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
            if (gen != generation) { image.close(); return; } // superseded by a newer file
            Identifier location = Identifier.fromNamespaceAndPath("dradanor", "gui_background/" + gen);
            DynamicTexture tex = new DynamicTexture(() -> "dradanor gui background", image);
            mc.getTextureManager().register(location, tex);
            tex.upload();
            if (texture != null) mc.getTextureManager().release(texture);
            texture = location;
            texWidth = image.getWidth();
            texHeight = image.getHeight();
        }));
    }

    /** Where the box's name resolves to: an absolute path if it IS one,
     *  otherwise a name in the shared backgrounds folder. */
    private static Path resolve(String name) {
        Path given = Path.of(name);
        return given.isAbsolute() ? given : MenuBackgroundModule.folder().resolve(name);
    }

    /** Read the picture through ImageIO and re-encode it as PNG for NativeImage. */
    private static NativeImage read(String name) throws Exception {
        Files.createDirectories(MenuBackgroundModule.folder());
        Path path = resolve(name);
        if (!Files.exists(path)) throw new FileNotFoundException("no such file; use Choose Picture or put it in that folder");
        BufferedImage picture = ImageIO.read(path.toFile());
        if (picture == null) throw new IOException("not a picture");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return NativeImage.read(png.toByteArray());
    }

    /** Pick a picture; a picked file is used in place, turns the module on
     *  and saves the config. */
    private void chooseFile() {
        FilePicker.pick("Choose a ClickGUI background", "Pictures", FilePicker.PICTURES, picked -> {
            file.set(picked.toString());
            if (!isEnabled()) setEnabled(true);
            DradaNor.getConfig().save();
        });
    }
}
