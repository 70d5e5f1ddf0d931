package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the game's EntityRenderDispatcher, written from this project's calls alone: decides
 * which entities are drawn and submits their render states (recorded in {@link #submitted}).
 */
public class EntityRenderDispatcher {
    private final EntityRenderer renderer = new EntityRenderer();
    /** The render states submitted, in order. */
    public final List<EntityRenderState> submitted = new ArrayList<>();

    public boolean shouldRender(Entity entity) {
        return renderer.shouldRender(entity);
    }

    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack poseStack,
                       SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        submitted.add(state);
        poseStack.popPose();
    }

    // --- the players' renderer (HandModelModule draws the first-person arm with it) ---
    private final net.minecraft.client.renderer.entity.player.AvatarRenderer<net.minecraft.client.player.AbstractClientPlayer> playerRenderer =
        new net.minecraft.client.renderer.entity.player.AvatarRenderer<>(new net.minecraft.client.model.player.PlayerModel(
            new net.minecraft.client.model.geom.ModelPart(net.minecraft.client.model.geom.ModelLayers.PLAYER)));

    public net.minecraft.client.renderer.entity.player.AvatarRenderer<net.minecraft.client.player.AbstractClientPlayer> getPlayerRenderer(
            net.minecraft.client.player.AbstractClientPlayer player) {
        return playerRenderer;
    }
}
