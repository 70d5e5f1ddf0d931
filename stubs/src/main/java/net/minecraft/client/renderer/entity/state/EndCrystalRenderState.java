package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for the game's EndCrystalRenderState, written from this project's calls alone.
 */
public class EndCrystalRenderState extends EntityRenderState {
    public boolean showsBottom = true;
}
