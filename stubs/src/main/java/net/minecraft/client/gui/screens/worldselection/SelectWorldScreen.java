package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's SelectWorldScreen, written from this project's calls alone: the game's own
 * Singleplayer menu, opened from the title screen; closing it goes back to the screen it came from.
 */
public class SelectWorldScreen extends Screen {
    private final Screen lastScreen;

    public SelectWorldScreen(Screen lastScreen) {
        super(Component.literal("Singleplayer"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void onClose() {
        net.minecraft.client.Minecraft.getInstance().gui.setScreen(lastScreen);
    }
}
