package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's FontDescription, written from this project's calls alone: which font a
 * piece of text is drawn in, named by a resource.
 */
public interface FontDescription {
    /** The game's own font. */
    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    /** A font loaded from a resource. */
    record Resource(Identifier id) implements FontDescription {
    }
}
