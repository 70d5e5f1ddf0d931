package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the game's SamplerCache, written from this project's calls alone: one sampler per
 * filter mode, made once.
 */
public class SamplerCache {
    private final Map<FilterMode, GpuSampler> clampToEdge = new EnumMap<>(FilterMode.class);

    public GpuSampler getClampToEdge(FilterMode filter) {
        return clampToEdge.computeIfAbsent(filter, f -> new GpuSampler());
    }
}
