package com.mojang.authlib;

import java.util.UUID;

/**
 * Stand-in for authlib's GameProfile (a player's id and name), written from this project's calls alone.
 */
public record GameProfile(UUID id, String name, com.mojang.authlib.properties.PropertyMap properties) {
    // --- properties (the skin's "textures"); a profile made from an id and name has none ---
    public GameProfile(UUID id, String name) {
        this(id, name, new com.mojang.authlib.properties.PropertyMap(com.google.common.collect.ImmutableMultimap.of()));
    }
}
