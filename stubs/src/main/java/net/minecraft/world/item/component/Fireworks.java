package net.minecraft.world.item.component;

import java.util.List;

/**
 * Stand-in for the game's Fireworks, written from this project's calls alone (see stubs/README.md).
 * A firework rocket's flight duration and its explosions.
 */
public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
