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
        return RenderType.create("entity_translucent", new RenderSetup(Map.of("Sampler0", new RenderSetup.TextureBinding(texture))));
    }

    public static RenderType entityCutout(Identifier texture) {
        return RenderType.create("entity_cutout", new RenderSetup(Map.of("Sampler0", new RenderSetup.TextureBinding(texture))));
    }
}
