package net.minecraft.client.gui.screens;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Stand-in for the game's LoadingOverlay, written from this project's calls alone: the splash shown
 * while resources load, with the logo texture.
 */
public class LoadingOverlay {
    public static final Identifier MOJANG_STUDIOS_LOGO_LOCATION = Identifier.withDefaultNamespace("textures/gui/title/mojangstudios.png");

    /** The splash logo: its image is read from the resources when the texture loads. */
    public static class LogoTexture {
        /** The logo image's bytes, once loaded. */
        public byte[] image;

        /** Loads the logo image through the provider. */
        public void doRecvPacket(ResourceProvider provider) throws IOException {
            try (InputStream in = provider.open(MOJANG_STUDIOS_LOGO_LOCATION)) {
                image = in.readAllBytes();
            }
        }
    }
}
