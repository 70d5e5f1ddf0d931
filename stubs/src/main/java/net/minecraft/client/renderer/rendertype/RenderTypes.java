package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's RenderTypes, written from this project's calls alone: the render types the mod
 * asks for by name. No drawing here.
 */
public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entityTranslucent(Identifier texture) {
        return entity("entity_translucent", texture);
    }

    public static RenderType entityCutout(Identifier texture) {
        return entity("entity_cutout", texture);
    }

    /** An entity type: the entity vertex layout, drawing one texture. */
    private static RenderType entity(String name, Identifier texture) {
        return RenderType.create(name, RenderSetup.builder(new com.mojang.renderpearl.api.pipeline.RenderPipeline(name,
            com.mojang.blaze3d.vertex.DefaultVertexFormat.ENTITY)).withTexture("Sampler0", texture).createRenderSetup());
    }

    // --- flat quads and translucent lines (RenderUtil, FxRender) ---
    private static final RenderType DEBUG_QUADS = RenderType.create("debug_quads", new RenderSetup(Map.of()));
    private static final RenderType LINES_TRANSLUCENT = RenderType.create("lines_translucent", new RenderSetup(Map.of()));

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public static RenderType linesTranslucent() {
        return LINES_TRANSLUCENT;
    }

    // --- a glowing see-through entity (LivingEntityRendererMixin) and armor trims (AstralTrimMixin) ---
    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return entity("entity_translucent_emissive", texture);
    }

    public static RenderType armorTrim(boolean decal) {
        return RenderType.create(decal ? "armor_trim_decal" : "armor_trim", new RenderSetup(Map.of()));
    }

    // --- the enchantment glint drawn over worn armour (HumanoidArmorLayer) ---
    private static final RenderType ARMOR_ENTITY_GLINT = entity("armor_entity_glint", Identifier.withDefaultNamespace("textures/misc/enchanted_glint_armor.png"));

    public static RenderType armorEntityGlint() {
        return ARMOR_ENTITY_GLINT;
    }
}
