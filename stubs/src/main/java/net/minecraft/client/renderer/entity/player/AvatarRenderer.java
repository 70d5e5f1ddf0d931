package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for the game's AvatarRenderer, written from this project's calls alone: draws a player (no real
 * drawing) by posing its model and letting each of its layers submit what it adds.
 */
public class AvatarRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(PlayerModel model) {
        super(model);
        addLayer(new net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer<>(this));
        addLayer(new net.minecraft.client.renderer.entity.layers.ItemInHandLayer<>(this));
    }

    /** Poses the model for the state, then has every layer submit its part. */
    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        model.setupAnim(state);
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
            layer.submit(poseStack, collector, light, state, 0, 0);
        }
    }

    // --- in the level: the player's skin, its pose, then what LivingEntityRenderer submits ---
    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        if (entity instanceof net.minecraft.client.player.AbstractClientPlayer player) state.skin = player.getSkin();
        state.headEquipment = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD);
        state.chestEquipment = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
        state.legsEquipment = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.LEGS);
        state.feetEquipment = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET);
        state.rightHandItemStack = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND); // the main arm is the right
        state.leftHandItemStack = entity.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND);
        // The held items' models, as the item-in-hand layer draws them.
        var items = net.minecraft.client.Minecraft.getInstance().getItemModelResolver();
        items.updateForTopItem(state.rightHandItem, state.rightHandItemStack, net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity.level(), entity, entity.getId());
        items.updateForTopItem(state.leftHandItem, state.leftHandItemStack, net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity.level(), entity, entity.getId());
    }

    @Override
    public net.minecraft.resources.Identifier getTexture(AvatarRenderState state) {
        return state.skin == null ? null : state.skin.body().texturePath();
    }

    @Override
    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       net.minecraft.client.renderer.state.level.CameraRenderState camera) {
        model.setupAnim(state);
        super.submit(state, poseStack, collector, camera);
        // The cape, when the skin has one, drawn with its texture.
        if (state.skin != null && state.skin.cape() != null && !state.isInvisible) collector.submitModelPart(cape, poseStack,
                net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(state.skin.cape().texturePath()), 15728880, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
    }

    private final net.minecraft.client.model.geom.ModelPart cape = new net.minecraft.client.model.geom.ModelPart(null);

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
