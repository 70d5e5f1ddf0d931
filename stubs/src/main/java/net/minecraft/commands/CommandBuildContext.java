package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * Stand-in for the game's CommandBuildContext, written from this project's calls alone: the
 * registries and features a command's arguments are read against.
 */
public record CommandBuildContext(RegistryAccess registries, FeatureFlagSet enabledFeatures) {
    public static CommandBuildContext of(RegistryAccess registries, FeatureFlagSet enabledFeatures) {
        return new CommandBuildContext(registries, enabledFeatures);
    }
}
