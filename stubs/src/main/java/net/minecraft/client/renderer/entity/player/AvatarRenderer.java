package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the game's AvatarRenderer, written from this project's calls alone: draws a player (no real
 * drawing) by posing its model and letting each of its layers submit what it adds.
 */
public class AvatarRenderer<T extends Entity> implements RenderLayerParent<AvatarRenderState, PlayerModel> {
    private final PlayerModel model;
    private final List<RenderLayer<AvatarRenderState, PlayerModel>> layers = new ArrayList<>();

    public AvatarRenderer(PlayerModel model) {
        this.model = model;
    }

    @Override
    public PlayerModel getModel() {
        return model;
    }

    public boolean addLayer(RenderLayer<AvatarRenderState, PlayerModel> layer) {
        return layers.add(layer);
    }

    /** Poses the model for the state, then has every layer submit its part. */
    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        model.setupAnim(state);
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
            layer.submit(poseStack, collector, light, state, 0, 0);
        }
    }

    // --- the first-person arms (ItemInHandRenderer) ---
    public void renderRightArm(PoseStack poseStack, SubmitNodeCollector collector, int light, net.minecraft.resources.Identifier skin, boolean sleeve) {
        renderArm(poseStack, collector, light, skin, model.rightArm, sleeve);
    }

    public void renderLeftHand(PoseStack poseStack, SubmitNodeCollector collector, int light, net.minecraft.resources.Identifier skin, boolean sleeve) {
        renderArm(poseStack, collector, light, skin, model.leftArm, sleeve);
    }

    private void renderArm(PoseStack poseStack, SubmitNodeCollector collector, int light, net.minecraft.resources.Identifier skin,
                           net.minecraft.client.model.geom.ModelPart arm, boolean sleeve) {
        collector.submitModelPart(arm, poseStack, net.minecraft.client.renderer.rendertype.RenderTypes.entityTranslucent(skin), light,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
    }
}
