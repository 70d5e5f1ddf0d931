package net.minecraft.client.gui.components.events;

/**
 * Stand-in for the game's ContainerEventHandler, written from this project's calls alone (see stubs/README.md).
 * Input listeners holding others; one of them may have the focus.
 */
public interface ContainerEventHandler extends GuiEventListener {
    GuiEventListener getFocused();
}
