package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.renderpearl.api.GpuFormat;

import java.util.function.Supplier;

/**
 * Stand-in for the game's DynamicTexture, written from this project's calls alone: a texture made
 * from a picture kept in memory, uploaded again on request (no GPU: an upload counts).
 */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        this.texture = new GpuTexture(label.get(), GpuFormat.RGBA8_UNORM, pixels.getWidth(), pixels.getHeight());
        this.textureView = new GpuTextureView(texture);
        upload();
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** Sends the picture to the texture again. */
    public void upload() {
        if (pixels != null && texture != null) uploads++;
    }

    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        super.close();
    }
}
