package net.minecraft.client.renderer.texture;

/**
 * Stand-in for the game's OverlayTexture, written from this project's calls alone: the overlay coordinates
 * of a vertex (the damage flash), here only the one for "no overlay".
 */
public final class OverlayTexture {
    private OverlayTexture() {}

    /** No red flash, no white flash: u 0 and v 10, packed as the game packs them. */
    public static final int NO_OVERLAY = 10 << 16;
}
