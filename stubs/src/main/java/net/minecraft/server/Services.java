package net.minecraft.server;

import net.minecraft.server.players.ProfileResolver;

/**
 * Stand-in for the game's Services, written from this project's calls alone: the online services
 * the client may ask (none is reached here).
 */
public record Services(ProfileResolver profileResolver) {
}
