package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's ModelLayers, written from this project's calls alone: the model layers the mod
 * bakes.
 */
public final class ModelLayers {
    private ModelLayers() {}

    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "main");
    public static final ModelLayerLocation PLAYER_SLIM = new ModelLayerLocation(Identifier.withDefaultNamespace("player_slim"), "main");
}
