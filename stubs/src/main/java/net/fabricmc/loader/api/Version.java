package net.fabricmc.loader.api;

/**
 * Stand-in for the Fabric Loader's Version, written from this project's calls alone (see stubs/README.md):
 * the version string as fabric.mod.json gives it.
 */
public record Version(String getFriendlyString) {
}
