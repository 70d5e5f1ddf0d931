package dev.dradanor.module.larp;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

/** A video file decoded with jcodec onto a texture: {@link #show} puts the frame at a given second on it. */
final class TvVideo {
    final Path file;
    final Identifier texture;
    final double duration;
    private final FileChannelWrapper channel;
    private final FrameGrab grab;
    /** The frame read after the one shown, and when the shown one starts (-1 before the first). */
    private PictureWithMetadata next;
    private double shown = -1;
    private DynamicTexture pixels;

    /** Opens the file; throws when jcodec can't read it. */
    TvVideo(Path file, Identifier texture) throws IOException, JCodecException {
        this.file = file;
        this.texture = texture;
        channel = NIOUtils.readableChannel(file.toFile());
        try {
            grab = FrameGrab.createFrameGrab(channel);
            duration = grab.getVideoTrack().getMeta().getTotalDuration();
        } catch (IOException | JCodecException | RuntimeException e) {
            channel.close();
            throw e;
        }
    }

    /** Puts the frame at {@code seconds} on the texture, reading on from the last one or seeking; false when none is shown. */
    boolean show(double seconds) {
        try {
            if (seconds < shown || shown >= 0 && seconds > shown + 2) {
                grab.seekToSecondPrecise(seconds);
                next = null;
                shown = -1;
            }
            PictureWithMetadata frame = null;
            while ((next != null || (next = grab.getNativeFrameWithMetadata()) != null) && (frame == null && shown < 0 || next.getTimestamp() <= seconds)) {
                frame = next;
                next = null;
            }
            if (frame != null) {
                upload(frame.getPicture());
                shown = frame.getTimestamp();
            }
        } catch (IOException | JCodecException | RuntimeException e) {
            // a broken frame leaves the last one on the screen
        }
        return pixels != null;
    }

    private void upload(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        int w = picture.getCroppedWidth(), h = picture.getCroppedHeight();
        if (pixels == null) {
            pixels = new DynamicTexture(() -> "dradanor tv", new NativeImage(w, h, false));
            Minecraft.getInstance().getTextureManager().register(texture, pixels);
        }
        // jcodec keeps each of R, G, B as a byte less 128, three to a pixel.
        byte[] data = rgb.getPlaneData(0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (y * picture.getWidth() + x) * 3;
                pixels.getPixels().setPixel(x, y, 0xFF000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128));
            }
        }
        pixels.upload();
    }

    void close() {
        if (pixels != null) Minecraft.getInstance().getTextureManager().release(texture);
        try {
            channel.close();
        } catch (IOException e) {
            // nothing more to free
        }
    }
}
