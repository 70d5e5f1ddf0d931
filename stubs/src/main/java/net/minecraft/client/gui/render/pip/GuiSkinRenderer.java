package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.render.state.pip.GuiSkinRenderState;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Stand-in for the game's GuiSkinRenderer, written from this project's calls alone: a player model
 * with a skin, turned as the state says, drawn into a GUI box.
 */
public class GuiSkinRenderer extends PictureInPictureRenderer<GuiSkinRenderState> {
    public GuiSkinRenderer(MultiBufferSource.BufferSource bufferSource) {
        super(bufferSource);
    }

    @Override
    protected void renderToTexture(GuiSkinRenderState state, PoseStack poseStack) {
        poseStack.pushPose();
        poseStack.mulPose(new org.joml.Quaternionf().rotationXYZ(state.rotationX() * (float) (Math.PI / 180), state.rotationY() * (float) (Math.PI / 180), 0));
        PlayerModel model = state.playerModel();
        model.render(poseStack, bufferSource.getBuffer(RenderTypes.entityTranslucent(state.playerSkin().body().texturePath())),
                15728880, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
