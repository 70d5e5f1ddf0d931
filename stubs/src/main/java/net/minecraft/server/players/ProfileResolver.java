package net.minecraft.server.players;

import com.mojang.authlib.yggdrasil.ProfileResult;

import java.util.UUID;

/**
 * Stand-in for the game's profile lookup, written from this project's calls alone. The session
 * service is not reached here: a lookup finds nothing (null).
 */
public class ProfileResolver {
    public ProfileResult fetchProfile(UUID id, boolean requireSecure) {
        return null;
    }
}
