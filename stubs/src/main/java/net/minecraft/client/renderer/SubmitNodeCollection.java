package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Stand-in for the game's SubmitNodeCollection, written from this project's calls alone: keeps the
 * models, model parts and items submitted in one frame (nothing is drawn).
 */
public class SubmitNodeCollection {
    /** One submission: what kind, its render type (null for items), and for items the quads and foil. */
    public record Node(String kind, RenderType type, ItemQuads quads, ItemStackRenderState.FoilType foil, int color) {
    }

    private final List<Node> nodes = new ArrayList<>();

    public List<Node> nodes() {
        return nodes;
    }

    // --- the glint pattern's matrix, asked for each time a glint is drawn (CustomGlintMixin) ---
    private final List<org.joml.Matrix4f> glints = new ArrayList<>();

    public List<org.joml.Matrix4f> glints() {
        return glints;
    }

    // --- the glint texture bound each time a glint is drawn, as the texture manager holds it (CustomGlintModule) ---
    private final List<net.minecraft.client.renderer.texture.AbstractTexture> glintTextures = new ArrayList<>();

    public List<net.minecraft.client.renderer.texture.AbstractTexture> glintTextures() {
        return glintTextures;
    }

    private static net.minecraft.client.renderer.texture.AbstractTexture glintTexture(String path) {
        return net.minecraft.client.Minecraft.getInstance().getTextureManager().getTexture(net.minecraft.resources.Identifier.withDefaultNamespace(path));
    }

    public void submitModel(Object model, Object state, PoseStack poseStack, RenderType type, int light, int overlay, int color) {
        nodes.add(new Node("model", type, null, null, color));
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType type, int light, int overlay,
                                TextureAtlasSprite sprite, boolean sheeted, boolean glint, int color, int outline) {
        if (part.visible) nodes.add(new Node(glint ? "model part with glint" : "model part", type, null, null, color));
        if (part.visible && glint) glints.add(net.minecraft.client.renderer.rendertype.TextureTransform.ENTITY_GLINT_TEXTURING.matrix());
        if (part.visible && glint) glintTextures.add(glintTexture("textures/misc/enchanted_glint_armor.png"));
    }

    public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, int[] tints,
                           ItemQuads quads, ItemStackRenderState.FoilType foil) {
        nodes.add(new Node("item", null, quads, foil, -1));
        if (foil != ItemStackRenderState.FoilType.NONE) glints.add(net.minecraft.client.renderer.rendertype.TextureTransform.GLINT_TEXTURING.matrix());
        if (foil != ItemStackRenderState.FoilType.NONE) glintTextures.add(glintTexture("textures/misc/enchanted_glint_item.png"));
    }
}
