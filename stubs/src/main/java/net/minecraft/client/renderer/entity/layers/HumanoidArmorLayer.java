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
 * by a humanoid. Nothing is drawn; each state it submitted armor for is kept in {@link #submitted}.
 */
public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends Model> extends RenderLayer<S, M> {
    public final List<HumanoidRenderState> submitted = new ArrayList<>();

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        submitted.add(state);
    }
}
