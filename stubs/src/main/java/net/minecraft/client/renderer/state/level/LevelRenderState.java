package net.minecraft.client.renderer.state.level;

/**
 * Stand-in for the game's LevelRenderState, written from this project's calls alone (see stubs/README.md).
 */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
