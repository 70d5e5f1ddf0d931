package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.lighting.LayerLightEventListener;

/**
 * Stand-in for the game's DataLayer (one section's light values, 0-15 each), written from this project's
 * calls alone. Here a view of one light layer over a section: each value is read from the layer when first
 * asked for and kept.
 */
public class DataLayer {
    private final LayerLightEventListener layer;
    private final SectionPos section;
    private final byte[] values = new byte[4096];

    public DataLayer(LayerLightEventListener layer, SectionPos section) {
        this.layer = layer;
        this.section = section;
        Arrays.fill(values, (byte) -1);
    }

    /** The light at x, y, z inside the section (each 0-15). */
    public int get(int x, int y, int z) {
        int i = (y << 8) | (z << 4) | x;
        if (values[i] < 0) {
            values[i] = (byte) layer.getLightValue(new BlockPos(section.minBlockX() + x, section.minBlockY() + y, section.minBlockZ() + z));
        }
        return values[i];
    }

    /** Whether no light is stored for the section; the stand-in's light is always known. */
    public boolean isEmpty() {
        return false;
    }

    // --- the raw nibbles (LightLeakScanner) ---
    /** Whether no light was ever set for the section; the stand-in's light is always known. */
    public boolean isUninitialized() {
        return false;
    }

    /** The 4096 values packed two to a byte, the even index in the low half, in y, z, x order. */
    public byte[] asByteArray() {
        byte[] packed = new byte[2048];
        for (int i = 0; i < 4096; i++) {
            int value = get(i & 15, i >> 8, (i >> 4) & 15);
            packed[i >> 1] |= (byte) ((i & 1) == 0 ? value : value << 4);
        }
        return packed;
    }
}
