package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's DeathScreen, written from this project's calls alone: shown when the player dies,
 * with the cause of death.
 */
public class DeathScreen extends Screen {
    private final Component causeOfDeath;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.literal("You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

}
