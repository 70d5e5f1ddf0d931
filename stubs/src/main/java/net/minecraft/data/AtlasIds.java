package net.minecraft.data;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's AtlasIds, written from this project's calls alone: the ids of the texture atlases.
 */
public final class AtlasIds {
    private AtlasIds() {}

    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");
}
