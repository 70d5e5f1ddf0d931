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
    /** One submission: what kind, its render type (null for items), for items the quads and foil; its tint, pose (a copy), outline colour
     *  (0: none) and what else it showed (a player model's turned parts, an item's or worn armour's glint), or null. */
    public record Node(String kind, RenderType type, ItemQuads quads, ItemStackRenderState.FoilType foil, int color,
                       org.joml.Matrix4f pose, int outline, String detail) {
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
        // Worn armour's glint type draws the glint pattern over the model.
        String glint = type == net.minecraft.client.renderer.rendertype.RenderTypes.armorEntityGlint()
                ? glint(net.minecraft.client.renderer.rendertype.TextureTransform.ENTITY_GLINT_TEXTURING, "textures/misc/enchanted_glint_armor.png") : null;
        String turned = turnedParts(model);
        nodes.add(new Node("model", type, null, null, color, new org.joml.Matrix4f(poseStack.last().pose()),
                state instanceof net.minecraft.client.renderer.entity.state.EntityRenderState e ? e.outlineColor : 0,
                glint == null ? turned : turned == null ? glint : glint + ", " + turned));
    }

    /** A player model's parts that are turned (enough to show in hundredths), each with its turn about x, y and z in radians; null when none is. */
    private static String turnedParts(Object model) {
        if (!(model instanceof net.minecraft.client.model.player.PlayerModel m)) return null;
        StringBuilder out = new StringBuilder();
        String[] names = {"head", "body", "right arm", "left arm", "right leg", "left leg"};
        ModelPart[] parts = {m.head, m.body, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg};
        for (int i = 0; i < parts.length; i++) if (Math.abs(parts[i].xRot) >= 0.005f || Math.abs(parts[i].yRot) >= 0.005f || Math.abs(parts[i].zRot) >= 0.005f)
            out.append(String.format(java.util.Locale.ROOT, ", %s %.2f %.2f %.2f", names[i], parts[i].xRot, parts[i].yRot, parts[i].zRot));
        return out.isEmpty() ? null : "turned" + out.substring(1);
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType type, int light, int overlay,
                                TextureAtlasSprite sprite, boolean sheeted, boolean glint, int color, int outline) {
        if (part.visible) nodes.add(new Node(glint ? "model part with glint" : "model part", type, null, null, color, new org.joml.Matrix4f(poseStack.last().pose()), outline, null));
        if (part.visible && glint) glints.add(net.minecraft.client.renderer.rendertype.TextureTransform.ENTITY_GLINT_TEXTURING.matrix());
        if (part.visible && glint) glintTextures.add(glintTexture("textures/misc/enchanted_glint_armor.png"));
    }

    public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline, int[] tints,
                           ItemQuads quads, ItemStackRenderState.FoilType foil) {
        String glint = foil == ItemStackRenderState.FoilType.NONE ? null
                : glint(net.minecraft.client.renderer.rendertype.TextureTransform.GLINT_TEXTURING, "textures/misc/enchanted_glint_item.png");
        nodes.add(new Node("item", null, quads, foil, -1, new org.joml.Matrix4f(poseStack.last().pose()), outline, glint));
    }

    /** A glint drawn with its pattern and texture, as drawn: a tinted picture in place of the game's (its first pixel), and its pattern's scale. */
    private String glint(net.minecraft.client.renderer.rendertype.TextureTransform pattern, String texture) {
        glints.add(pattern.matrix());
        glintTextures.add(glintTexture(texture));
        return String.format(java.util.Locale.ROOT, "glint%s scale %.2f", glintTextures.getLast() instanceof net.minecraft.client.renderer.texture.DynamicTexture d
                ? String.format(" #%08x", d.getPixels().getPixel(0, 0)) : "", glints.getLast().getScale(new org.joml.Vector3f()).x);
    }
}
