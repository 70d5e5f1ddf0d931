package net.minecraft.world.flag;

import java.util.Set;

/**
 * Stand-in for the game's FeatureFlagSet, written from this project's calls alone: the optional
 * game features a world has turned on, by name.
 */
public record FeatureFlagSet(Set<String> flags) {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet(Set.of("minecraft:vanilla"));
}
