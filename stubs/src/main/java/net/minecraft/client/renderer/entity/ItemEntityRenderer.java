package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Stand-in for the game's ItemEntityRenderer, written from this project's calls alone: fills a dropped
 * item's render state and poses it, bobbing and turning with its model's bottom on the ground, and submits
 * its item model; the last pose is kept.
 */
public class ItemEntityRenderer {
    /** The pose the item was last submitted with. */
    public final Matrix4f lastPose = new Matrix4f();

    public ItemEntityRenderState createRenderState() {
        return new ItemEntityRenderState();
    }

    public void extractRenderState(ItemEntity item, ItemEntityRenderState state, float partialTick) {
        state.id = item.getId();
        state.x = item.getX();
        state.y = item.getY();
        state.z = item.getZ();
        state.ageInTicks = item.getItemAge() + partialTick;
        state.entityType = item.getType();
        state.bobOffset = item.bobOffset;
        state.outlineColor = net.minecraft.client.Minecraft.getInstance().hasOutline(item) ? item.getTeamColor() : 0;
        net.minecraft.client.Minecraft.getInstance().getItemModelResolver().updateForTopItem(state.item, item.getItem(),
                net.minecraft.world.item.ItemDisplayContext.GROUND, item.level(), null, item.getId());
        // A block's model is a small cube; any other item's is a flat picture one pixel thick.
        state.modelBox = item.getItem().getItem() instanceof BlockItem ? new AABB(-0.125, -0.125, -0.125, 0.125, 0.125, 0.125)
                : new AABB(-0.25, -0.25, -0.5 / 16, 0.25, 0.25, 0.5 / 16);
    }

    public void submit(ItemEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        float bob = (float) Math.sin(state.ageInTicks / 10f + state.bobOffset) * 0.1f + 0.1f;
        poseStack.translate(0f, bob - (float) state.modelBox.minY, 0f);
        poseStack.mulPose(new Quaternionf().rotationY(state.ageInTicks / 20f + state.bobOffset));
        lastPose.set(poseStack.last().pose());
        state.item.submit(poseStack, collector, 15728880, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
