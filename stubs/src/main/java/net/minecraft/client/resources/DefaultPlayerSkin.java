package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Stand-in for the game's DefaultPlayerSkin, written from this project's calls alone: the skin a
 * player without one of their own is drawn in, picked by their id (wide or slim arms).
 */
public final class DefaultPlayerSkin {
    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(GameProfile profile) {
        boolean slim = profile != null && (profile.id().hashCode() & 1) == 1;
        String name = slim ? "slim" : "wide";
        Identifier id = Identifier.withDefaultNamespace("entity/player/" + name);
        return new PlayerSkin(new ClientAsset.ResourceTexture(id, Identifier.withDefaultNamespace("textures/entity/player/" + name + ".png")),
            null, null, slim ? PlayerModelType.SLIM : PlayerModelType.WIDE, false);
    }
}
