package net.minecraft.client.renderer.rendertype;

/**
 * Stand-in for the game's LayeringTransform, written from this project's calls alone (see stubs/README.md):
 * how a render type is nudged so it draws over what lies in the same place.
 */
public enum LayeringTransform {
    NO_LAYERING, VIEW_OFFSET_Z_LAYERING
}
