package dev.dradanor.gui;

import dev.dradanor.DradaNor;
import dev.dradanor.util.Mc;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The skins kept on this computer (dradanor/skins in the game folder): the current skin or the
 * chosen file can be saved, and a saved skin removed. Each is a PNG named by its kind and content.
 */
public class SavedSkinsScreen extends Screen {

    private static final int ROW = 14;

    private final Screen parent;
    private final byte[] currentBytes;
    private final boolean currentSlim;
    private final byte[] chosenBytes;
    private final boolean chosenSlim;
    private String status = "";

    public SavedSkinsScreen(Screen parent, byte[] currentBytes, boolean currentSlim, byte[] chosenBytes, boolean chosenSlim) {
        super(Component.literal("Saved skins"));
        this.parent = parent;
        this.currentBytes = currentBytes;
        this.currentSlim = currentSlim;
        this.chosenBytes = chosenBytes;
        this.chosenSlim = chosenSlim;
    }

    public static Path folder() {
        return FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("skins");
    }

    /** Saves the skin unless the same picture is already saved; returns its file, or null. */
    public static Path autoSave(byte[] bytes, boolean slim) {
        if (bytes == null || bytes.length == 0) return null;
        try {
            String hash = HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest(bytes)).substring(0, 12);
            Path file = folder().resolve((slim ? "slim-" : "wide-") + hash + ".png");
            Files.createDirectories(file.getParent());
            if (!Files.exists(file)) Files.write(file, bytes);
            return file;
        } catch (Exception e) {
            DradaNor.LOGGER.warn("Couldn't save the skin: {}", e.getMessage());
            return null;
        }
    }

    /** The saved skins, by file name. */
    public static List<Path> saved() {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(folder())) return out;
        try (Stream<Path> files = Files.list(folder())) {
            files.filter(p -> p.toString().endsWith(".png")).sorted().forEach(out::add);
        } catch (Exception e) {
            DradaNor.LOGGER.warn("Couldn't list the saved skins: {}", e.getMessage());
        }
        return out;
    }

    private int left() {
        return width / 2 - 100;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float partialTick) {
        context.fill(0, 0, width, height, Theme.dim());
        int x = left(), y = 20;
        context.text(font, "Saved skins", x, y, Theme.accent());
        context.text(font, "[Save current]", x, y + ROW, currentBytes == null ? Theme.muted() : Theme.text());
        context.text(font, "[Save chosen]", x + 100, y + ROW, chosenBytes == null ? Theme.muted() : Theme.text());
        y += ROW * 3;
        for (Path p : saved()) {
            context.text(font, p.getFileName() + "   [x]", x, y, Theme.text());
            y += ROW;
        }
        context.text(font, status, x, height - 20, Theme.muted());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int x = left();
        int row = (int) Math.floor((event.y() - 20) / ROW);
        if (row == 1) {
            boolean current = event.x() < x + 100;
            Path saved = current ? autoSave(currentBytes, currentSlim) : autoSave(chosenBytes, chosenSlim);
            status = saved == null ? "Nothing to save" : "Saved " + saved.getFileName();
            return true;
        }
        List<Path> skins = saved();
        int i = row - 3;
        if (i >= 0 && i < skins.size()) {
            try {
                Files.deleteIfExists(skins.get(i));
                status = "Removed " + skins.get(i).getFileName();
            } catch (Exception e) {
                status = "Couldn't remove it: " + e.getMessage();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        Mc.setScreen(parent);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        if (input.key() == dev.dradanor.util.GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }
}
