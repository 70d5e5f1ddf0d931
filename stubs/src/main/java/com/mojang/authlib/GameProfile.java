package com.mojang.authlib;

import java.util.UUID;

/**
 * Stand-in for authlib's GameProfile (a player's id and name), written from this project's calls alone.
 */
public record GameProfile(UUID id, String name) {
}
