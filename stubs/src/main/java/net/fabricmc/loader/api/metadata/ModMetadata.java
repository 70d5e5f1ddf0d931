package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/**
 * Stand-in for the Fabric Loader's ModMetadata, written from this project's calls alone (see stubs/README.md).
 */
public record ModMetadata(String getId, Version getVersion) {
}
