package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for the Fabric Loader's ModContainer, written from this project's calls alone (see stubs/README.md).
 */
public interface ModContainer {
    ModMetadata getMetadata();
}
