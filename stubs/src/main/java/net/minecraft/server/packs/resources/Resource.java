package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the game's Resource, written from this project's calls alone: a file of a resource pack,
 * opened anew on each call.
 */
public class Resource {
    /** Opens the resource's bytes. */
    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    private final IoSupplier streamSupplier;

    public Resource(IoSupplier streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }
}
