package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Stand-in for the game's SkinManager, written from this project's calls alone. The skin server is
 * not reached here, so a profile is drawn in its default skin.
 */
public class SkinManager {
    /** The profile's skin, as it becomes known (the default one here). */
    public Supplier<PlayerSkin> get(GameProfile profile, boolean requireSecure) {
        PlayerSkin skin = DefaultPlayerSkin.get(profile);
        return () -> skin;
    }
}
