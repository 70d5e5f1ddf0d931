package com.mojang.blaze3d.systems;

/**
 * Stand-in for the game's GpuDevice, written from this project's calls alone: hands out command encoders.
 */
public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }
}
