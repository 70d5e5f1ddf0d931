package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's ModelLayerLocation, written from this project's calls alone: names one layer of
 * an entity model.
 */
public record ModelLayerLocation(Identifier model, String layer) {
}
