package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

/**
 * Stand-in for the game's PlayerSkin, written from this project's calls alone: the textures a player
 * wears (body, cape, elytra; null for none), its arm model and whether it came signed.
 */
public record PlayerSkin(ClientAsset.Texture body, ClientAsset.Texture cape, ClientAsset.Texture elytra,
                         PlayerModelType model, boolean secure) {
}
