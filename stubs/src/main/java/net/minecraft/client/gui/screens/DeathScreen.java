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

    /** The title over the cause of death. */
    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, width / 2 - 30, height / 4, 0xFFFFFFFF, true);
        if (causeOfDeath != null) graphics.text(font, causeOfDeath, width / 2 - 30, height / 4 + 20, 0xFFFFFFFF, false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
