package dev.dradanor.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * The loading screen's logo for a custom brand name: the name drawn white on a clear 512 x 128
 * PNG, as large as it fits. {@link #draw} hands back the PNG's bytes, or null when it cannot be
 * drawn, so the caller falls back to the bundled logo.
 */
public final class SplashLogo {
    private static final int WIDTH = 512;
    private static final int HEIGHT = 128;
    private static final int MARGIN = 8;

    private SplashLogo() {
    }

    public static InputStream draw(String name) {
        if (name == null || name.isBlank()) return null;
        try {
            BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The font shrinks until the name fits the width inside the margins.
            int size = HEIGHT - MARGIN * 2;
            FontMetrics metrics;
            do {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
                metrics = g.getFontMetrics();
            } while (metrics.stringWidth(name) > WIDTH - MARGIN * 2 && --size > 8);
            g.setColor(Color.WHITE);
            int x = (WIDTH - metrics.stringWidth(name)) / 2;
            int y = (HEIGHT - metrics.getHeight()) / 2 + metrics.getAscent();
            g.drawString(name, x, y);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            if (!ImageIO.write(image, "png", png)) return null;
            return new ByteArrayInputStream(png.toByteArray());
        } catch (RuntimeException | java.io.IOException | LinkageError | java.awt.AWTError e) {
            // No fonts or no image writer here: the bundled logo is used instead.
            return null;
        }
    }
}
