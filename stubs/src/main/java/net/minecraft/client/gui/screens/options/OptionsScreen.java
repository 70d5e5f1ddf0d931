package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's OptionsScreen, written from this project's calls alone: the game's
 * settings menu over its options; closing it goes back to the screen it came from.
 */
public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Options"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    public void onClose() {
        net.minecraft.client.Minecraft.getInstance().gui.setScreen(lastScreen);
    }
}
