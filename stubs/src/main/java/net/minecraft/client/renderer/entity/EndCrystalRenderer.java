package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EndCrystalRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

/**
 * Stand-in for the game's EndCrystalRenderer, written from this project's calls alone: fills the
 * crystal's render state, sizes its pose and submits its model with its outline; the last pose scale is kept.
 */
public class EndCrystalRenderer {
    /** The x scale of the pose when the crystal was last submitted. */
    public float lastScale;
    private final net.minecraft.client.model.Model model = new net.minecraft.client.model.Model.Simple(
            new net.minecraft.client.model.geom.ModelPart(null), net.minecraft.client.renderer.rendertype.RenderTypes::entityCutout);

    public EndCrystalRenderState createRenderState() {
        return new EndCrystalRenderState();
    }

    public void extractRenderState(EndCrystal crystal, EndCrystalRenderState state, float partialTick) {
        state.id = crystal.getId();
        state.x = crystal.getX();
        state.y = crystal.getY();
        state.z = crystal.getZ();
        state.ageInTicks = crystal.tickCount + partialTick;
        state.showsBottom = crystal.showsBottom();
        state.outlineColor = net.minecraft.client.Minecraft.getInstance().hasOutline(crystal) ? crystal.getTeamColor() : 0;
    }

    public void submit(EndCrystalRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(2.0f, 2.0f, 2.0f);
        lastScale = poseStack.last().pose().m00();
        collector.collection().submitModel(model, state, poseStack, model.renderType(net.minecraft.resources.Identifier.withDefaultNamespace(
                "textures/entity/end_crystal/end_crystal.png")), 15728880, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, -1);
        poseStack.popPose();
    }
}
