package net.minecraft.client;

import java.util.UUID;

/**
 * Stand-in for the game's User, written from this project's calls alone: the signed-in account's name and id.
 */
public class User {
    private final String name;
    private final UUID profileId;

    public User(String name, UUID profileId) {
        this.name = name;
        this.profileId = profileId;
    }

    public String getName() {
        return name;
    }

    public UUID getProfileId() {
        return profileId;
    }

    // --- the session token; the stand-in client is never signed in online, so it has none ---
    public String getAccessToken() {
        return "";
    }
}
