package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.util.Map;

/**
 * Stand-in for the game's PostPass, written from this project's calls alone (see stubs/README.md).
 * One pass of a post effect, with its own uniform buffers by name. No drawing here.
 */
public class PostPass implements AutoCloseable {
    private final String name;
    private final Map<String, GpuBuffer> uniformBuffers;

    public PostPass(String name, Map<String, GpuBuffer> uniformBuffers) {
        this.name = name;
        this.uniformBuffers = uniformBuffers;
    }

    public String name() {
        return name;
    }

    @Override
    public void close() {
        uniformBuffers.values().forEach(GpuBuffer::close);
    }
}
