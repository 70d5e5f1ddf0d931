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
        if (state instanceof net.minecraft.client.renderer.entity.state.EndCrystalRenderState crystal) endCrystalRenderer.submit(crystal, poseStack, collector, camera);
        else if (state instanceof net.minecraft.client.renderer.entity.state.ItemEntityRenderState item) itemRenderer.submit(item, poseStack, collector, camera);
        else if (state instanceof net.minecraft.client.renderer.entity.state.AvatarRenderState avatar) getPlayerRenderer(null).submit(avatar, poseStack, collector, camera);
        else if (state instanceof net.minecraft.client.renderer.entity.state.LivingEntityRenderState living && livingRenderers.get(state.entityType) != null)
            livingRenderers.get(state.entityType).submit(living, poseStack, collector, camera);
        poseStack.popPose();
    }

    // --- the end crystals' renderer (EndCrystalEntityRendererMixin) ---
    public final EndCrystalRenderer endCrystalRenderer = new EndCrystalRenderer();

    // --- the dropped items' renderer (ItemPhysicsMixin) ---
    public final ItemEntityRenderer itemRenderer = new ItemEntityRenderer();

    // --- the renderers of living entities, made once each after the mod loaded (as the game makes them when resources load) ---
    private final java.util.Map<net.minecraft.world.entity.EntityType<?>, LivingEntityRenderer<net.minecraft.world.entity.LivingEntity, net.minecraft.client.renderer.entity.state.LivingEntityRenderState, net.minecraft.client.model.Model>> livingRenderers = new java.util.HashMap<>();

    /** The render state of a living entity for this frame, filled by its renderer (null for entities with none). */
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        if (entity instanceof net.minecraft.client.player.AbstractClientPlayer player) {
            var state = getPlayerRenderer(player).createRenderState();
            getPlayerRenderer(player).extractRenderState(player, state, partialTick);
            return state;
        }
        if (entity instanceof net.minecraft.world.entity.boss.enderdragon.EndCrystal crystal) {
            var state = endCrystalRenderer.createRenderState();
            endCrystalRenderer.extractRenderState(crystal, state, partialTick);
            return state;
        }
        if (entity instanceof net.minecraft.world.entity.item.ItemEntity item) {
            var state = itemRenderer.createRenderState();
            itemRenderer.extractRenderState(item, state, partialTick);
            return state;
        }
        if (!(entity instanceof net.minecraft.world.entity.LivingEntity living)) return null;
        var renderer = livingRenderers.computeIfAbsent(entity.getType(), type -> registered(type, new LivingEntityRenderer<>(
                new net.minecraft.client.model.Model.Simple(new net.minecraft.client.model.geom.ModelPart(null), net.minecraft.client.renderer.rendertype.RenderTypes::entityCutout)) {
            public net.minecraft.resources.Identifier getTexture(net.minecraft.client.renderer.entity.state.LivingEntityRenderState state) {
                net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
                return net.minecraft.resources.Identifier.withDefaultNamespace("textures/entity/" + (id == null ? "entity" : id.getPath()) + ".png");
            }

            public net.minecraft.client.renderer.entity.state.LivingEntityRenderState createRenderState() {
                return new net.minecraft.client.renderer.entity.state.LivingEntityRenderState();
            }
        }));
        var state = renderer.createRenderState();
        renderer.extractRenderState(living, state, partialTick);
        return state;
    }

    /** A renderer just made: Fabric's callback lets mods add their layers to it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R extends LivingEntityRenderer<?, ?, ?>> R registered(net.minecraft.world.entity.EntityType<?> type, R renderer) {
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker()
            .registerRenderers(type, renderer, layer -> ((LivingEntityRenderer) renderer).addLayer(layer), null);
        return renderer;
    }

    // --- the players' renderer (HandModelModule draws the first-person arm with it) ---
    private net.minecraft.client.renderer.entity.player.AvatarRenderer<net.minecraft.client.player.AbstractClientPlayer> playerRenderer;

    /** Made on first use (after the mod loaded), when the registration callback gives it the mods' layers. */
    public net.minecraft.client.renderer.entity.player.AvatarRenderer<net.minecraft.client.player.AbstractClientPlayer> getPlayerRenderer(
            net.minecraft.client.player.AbstractClientPlayer player) {
        if (playerRenderer == null) playerRenderer = registered(net.minecraft.world.entity.EntityType.PLAYER, new net.minecraft.client.renderer.entity.player.AvatarRenderer<>(
            new net.minecraft.client.model.player.PlayerModel(new net.minecraft.client.model.geom.ModelPart(net.minecraft.client.model.geom.ModelLayers.PLAYER))));
        return playerRenderer;
    }
}
