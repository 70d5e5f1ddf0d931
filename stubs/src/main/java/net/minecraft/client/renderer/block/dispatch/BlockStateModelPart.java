package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

/**
 * Stand-in for the game's BlockStateModelPart, written from this project's calls alone: one part of a
 * block's model, its quads by the side they face (null: never culled).
 */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(Direction side);

    boolean useAmbientOcclusion();

    Material.Baked particleMaterial();

    int materialFlags();
}
