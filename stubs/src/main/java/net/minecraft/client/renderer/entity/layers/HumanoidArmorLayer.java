package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * Stand-in for the game's HumanoidArmorLayer, written from this project's calls alone: the armor worn
 * by a humanoid, an enchanted piece with its glint. Nothing is drawn; each state it submitted armor for is kept in {@link #submitted}.
 */
public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends Model> extends RenderLayer<S, M> {
    public final List<HumanoidRenderState> submitted = new ArrayList<>();

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        submitted.add(state);
        for (net.minecraft.world.item.ItemStack piece : java.util.List.of(state.headEquipment, state.chestEquipment, state.legsEquipment, state.feetEquipment)) {
            // A dyed piece (leather) is tinted its dye colour.
            var dye = piece.get(net.minecraft.core.component.DataComponents.DYED_COLOR);
            if (!piece.isEmpty()) collector.collection().submitModel(getParentModel(), state, poseStack,
                    net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(equipmentTexture(piece)), light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                    dye == null ? -1 : 0xFF000000 | dye.rgb());
            // An enchanted piece is drawn again with the glint over it.
            if (piece.hasEnchantments()) collector.collection().submitModel(getParentModel(), state, poseStack,
                    net.minecraft.client.renderer.rendertype.RenderTypes.armorEntityGlint(), light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, -1);
        }
    }

    /** The worn piece's texture, by its material ("diamond_chestplate" is drawn from equipment/humanoid/diamond). */
    private static net.minecraft.resources.Identifier equipmentTexture(net.minecraft.world.item.ItemStack piece) {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(piece.getItem());
        String material = id == null ? "leather" : id.getPath().substring(0, Math.max(0, id.getPath().lastIndexOf('_')));
        return net.minecraft.resources.Identifier.withDefaultNamespace("textures/entity/equipment/humanoid/" + material + ".png");
    }
}
