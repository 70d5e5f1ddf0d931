package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;

/**
 * Stand-in for authlib's ProfileResult, written from this project's calls alone: a profile fetched
 * from the session service.
 */
public record ProfileResult(GameProfile profile) {
}
