package com.mojang.blaze3d.platform;

/**
 * Stand-in for the game's NativeImage, written from this project's calls alone: an ARGB picture
 * held in plain memory.
 */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean zeroed) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixel(int x, int y, int argb) {
        check(x, y);
        pixels[y * width + x] = argb;
    }

    public int getPixel(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is closed");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside of " + width + "x" + height);
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    // --- reading a PNG (through javax.imageio) ---
    public static NativeImage read(byte[] png) throws java.io.IOException {
        return read(new java.io.ByteArrayInputStream(png));
    }

    public static NativeImage read(java.io.InputStream in) throws java.io.IOException {
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(in);
        if (picture == null) throw new java.io.IOException("Not a picture");
        NativeImage image = new NativeImage(picture.getWidth(), picture.getHeight(), false);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) image.setPixel(x, y, picture.getRGB(x, y));
        }
        return image;
    }
}
