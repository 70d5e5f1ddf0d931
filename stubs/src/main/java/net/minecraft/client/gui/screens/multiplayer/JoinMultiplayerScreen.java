package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's JoinMultiplayerScreen, written from this project's calls alone: the game's own
 * Multiplayer menu, opened from the title screen; closing it goes back to the screen it came from.
 */
public class JoinMultiplayerScreen extends Screen {
    private final Screen lastScreen;

    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.literal("Multiplayer"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void onClose() {
        net.minecraft.client.Minecraft.getInstance().gui.setScreen(lastScreen);
    }
}
