package net.minecraft.server.packs.resources;

/**
 * Stand-in for the game's ResourceManager, written from this project's calls alone: the loaded resource
 * packs; here the mod's and the game's files on the class path.
 */
public interface ResourceManager extends ResourceProvider {
}
