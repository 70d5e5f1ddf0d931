package net.minecraft.world.level;

/**
 * Stand-in for the game's GameType, written from this project's calls alone: the game modes.
 */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() {
        return this == CREATIVE;
    }

    // --- ServerLarpModule ---
    public net.minecraft.network.chat.Component getTranslatableName() {
        return net.minecraft.network.chat.Component.translatable("gameMode." + name().toLowerCase(java.util.Locale.ROOT));
    }

    /** The mode's name in lower case ("spectator"), as commands write it (AntiVanishModule). */
    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
