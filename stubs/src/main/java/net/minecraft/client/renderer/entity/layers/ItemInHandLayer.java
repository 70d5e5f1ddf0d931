package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's ItemInHandLayer, written from this project's calls alone: submits the items
 * an armed entity holds, each in its hand.
 */
public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends Model> extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        renderItem(state, state.rightHandItem, state.rightHandItemStack, HumanoidArm.RIGHT, poseStack, collector, light);
        renderItem(state, state.leftHandItem, state.leftHandItemStack, HumanoidArm.LEFT, poseStack, collector, light);
    }

    protected void renderItem(S state, ItemStackRenderState item, ItemStack stack, HumanoidArm arm, PoseStack poseStack,
                              SubmitNodeCollector collector, int light) {
        if (item.isEmpty()) return;
        poseStack.pushPose();
        poseStack.translate(arm == HumanoidArm.LEFT ? -0.0625f : 0.0625f, 0.125f, -0.625f);
        item.submit(poseStack, collector, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
