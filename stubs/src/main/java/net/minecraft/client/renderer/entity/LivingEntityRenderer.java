package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for the game's LivingEntityRenderer, written from this project's calls alone: fills a
 * living entity's render state, picks its render type and tint, and submits its model and layers.
 * The render types chosen are kept in {@link #submittedTypes}.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends Model>
        extends EntityRenderer implements RenderLayerParent<S, M> {
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();
    public final List<RenderType> submittedTypes = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    public boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public abstract Identifier getTexture(S state);

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        state.id = entity.getId();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTick;
        state.isInvisible = entity.isInvisible();
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0;
        state.entityType = entity.getType();
        state.limbFrequency = entity.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
        // An entity the client outlines (a glowing one) gets its team's colour as the outline.
        state.outlineColor = net.minecraft.client.Minecraft.getInstance().hasOutline(entity) ? entity.getTeamColor() : 0;
        net.minecraft.world.entity.Entity camera = net.minecraft.client.Minecraft.getInstance().getCameraEntity();
        state.nameTag = camera != null && shouldShowName(entity, entity.distanceToSqr(camera)) ? entity.getDisplayName() : null;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        RenderType type = getRenderLayer(state, !state.isInvisible, state.isInvisible, false);
        if (type != null) submittedTypes.add(type);
        int light = 15728880;
        if (type != null) collector.collection().submitModel(model, state, poseStack, type, light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, getMixColor(state));
        for (RenderLayer<S, M> layer : layers) layer.submit(poseStack, collector, light, state, state.yawDegrees, state.pitch);
        // The name tag: text half a block over the entity's head, seen through walls.
        if (state.nameTag != null) collector.submitText(new SubmitNodeCollector.SubmittedText(new org.joml.Matrix4f(poseStack.last().pose())
                .translate(0, state.entityType.getHeight() + 0.5f, 0), 0, 0, state.nameTag.getString(), -1, false,
                net.minecraft.client.gui.Font.DisplayMode.SEE_THROUGH, 0x40000000, light));
        poseStack.popPose();
    }

    /** White, tinted red while hurt. */
    protected int getMixColor(S state) {
        return state.hurt ? 0xFFFF9999 : 0xFFFFFFFF;
    }

    protected RenderType getRenderLayer(S state, boolean bodyVisible, boolean translucent, boolean glowing) {
        Identifier texture = getTexture(state);
        if (translucent) return net.minecraft.client.renderer.rendertype.RenderTypes.entityTranslucent(texture);
        return bodyVisible ? model.renderType(texture) : null;
    }

    /** A player's name (not the camera's own) or a custom name shows within 64 blocks. */
    protected boolean shouldShowName(T entity, double distanceSq) {
        return (entity instanceof net.minecraft.world.entity.player.Player || entity.getCustomName() != null)
                && entity != net.minecraft.client.Minecraft.getInstance().getCameraEntity() && distanceSq < 64 * 64;
    }
}
