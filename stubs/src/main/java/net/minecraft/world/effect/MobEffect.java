package net.minecraft.world.effect;

/**
 * Stand-in for the game's MobEffect, written from this project's calls alone (see stubs/README.md).
 */
public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    public String getDescriptionId() {
        return name;
    }
}
